/*
 * Abstract TCP client that starts and talks line by line to an external server application.
 * Connect first asks any server already listening on the address to exit. It then has the subclass
 * start a new server and retries opening the socket until the server accepts, and builds the text
 * streams. Last, it checks the subclass's protocol-element count against the shared map. SendMsg
 * and ReadMsg then exchange single lines under a three-second read timeout, and Disconnect sends
 * the exit message before closing the streams and the socket. Connection state lives in the
 * protected flags shared with subclasses.
 */
package PeldaLor.PCInterface.Socket;

import PeldaLor.Common.Enums.ePCInterface;
import PeldaLor.Common.Enums.eStatus;
import PeldaLor.Common.LogString;
import PeldaLor.Common.LogString.eWorkMode;
import PeldaLor.Common.Utils;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.PCInterface.IMCUToPC;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;

public abstract class ClientBase implements IMCUToPC, Runnable
{
	//--------------------------------------------
	//Constants
	//--------------------------------------------
	private static final boolean	vSERVER_RUNNING_IN_DEBUG_MODE	= false;
	public static final String 		LOCAL_HOST_IP					= "127.0.0.1";
	/**
	 * Sent both to a leftover server before startup and to the current server on shutdown.
	 */
	public static final String 		MSG_SERVER_TO_EXIT				= "Exit";


	//--------------------------------------------
	//Private data
	//--------------------------------------------
	private Socket 						vCommunicationChannel	= null;
	private PrintWriter 				vOut					= null;
	private BufferedReader 				vIn						= null;
	/**
	 * Filled by the subclass in ReadProtocolElements; Connect treats a count that differs from
	 * this map's size as a failed handshake.
	 */
	protected HashMap<Integer,String>	tProtocolElements		= new HashMap<Integer,String>();
	private String 						vIP						= null;
	/**
	 * Stays -1 when the given port is outside 1..65535, for example 70000; every socket opened on
	 * -1 then throws, so the connection attempt ends in failure.
	 */
	private int 						vPort					= -1;
	private String 						vServerAppPath			= null;

	
	//--------------------------------------------
	//Constructor
	//--------------------------------------------
	public ClientBase(String ip, int port, String path_to_server_app_exe_file, boolean try_connect) 
	{
		//Some basic check
		if (Utils.IsStringValid(ip)) vIP = ip;
		if ((0 < port) && (port <= 65535)) vPort = port;
		if (Utils.IsStringValid(path_to_server_app_exe_file)) vServerAppPath = path_to_server_app_exe_file;
		
		
		//Makesure connection
		if (try_connect && vStartConnection(vIP,vPort,vServerAppPath) != eStatus.SUCCESS) return;
	}
	

	//--------------------------------------------
	//Public methods
	//--------------------------------------------
	public String getIP() { return vIP; }
	public int getPort() { return vPort; }
	public String getServerAppPath() { return vServerAppPath; }
	public HashMap<Integer,String> getProtocolElements() { return tProtocolElements; }

	
	//--------------------------------------------
	//Private methods
	//--------------------------------------------
	private eStatus vStartConnection(String ip, int port, String path_to_server_app_exe_file)
	{
		try
		{
			//1. Ask an already running server, if any, to exit
			try
			{
				// Throwaway connection used only to send the exit message; when nothing is
				// listening, the exception below is the expected path and is only logged.
				Socket tmpCommunicationChannel = new Socket(ip,port);
				tmpCommunicationChannel.setSoTimeout(3000);
				PrintWriter tmpOut = new PrintWriter(tmpCommunicationChannel.getOutputStream(), true);
				tmpOut.println(MSG_SERVER_TO_EXIT);
				tmpOut.close();
				tmpCommunicationChannel.close();
			}
			catch(Exception e)
			{
				if (LogString.workMode== eWorkMode.Debug3) LogString.addLogString("\nNo existing socket server found.\n");
			}


			//2. Start Socket server
			eStatus es = StartServer(path_to_server_app_exe_file);
			// Rethrowing sends a StartServer failure to the outer catch, which shows its detail in
			// a dialog and returns FAILURE.
			if (es != eStatus.SUCCESS) throw new Exception(es.Detail);


			//3. Max # of tries where it takes for SOCKET pipe to be available even after server has started
			for (int ii = 0; ii < 5; ii++)
			{
				try
				{
					vCommunicationChannel = new Socket(ip,port);
					break;
				}
				catch(Exception e)
				{
					Utils.Wait(1000L);
					// Reset so that a null channel after the loop means every attempt failed.
					vCommunicationChannel = null;
					if (LogString.workMode== eWorkMode.Debug3) LogString.addLogString("\nFaile Socket port: " + ii + "\n");
				}
			}

			
			//4. Set read timeout on the connection
			if (vCommunicationChannel != null) vCommunicationChannel.setSoTimeout(3000);
			
			
			//5. Create OUT & IN streams
			if (vCommunicationChannel != null)
			{
				// Auto-flush makes each println in SendMsg go out at once without an explicit
				// flush.
				vOut = new PrintWriter(vCommunicationChannel.getOutputStream(), true);
				vIn = new BufferedReader(new InputStreamReader(vCommunicationChannel.getInputStream()));
				tIsConnected = true;
			
				return  eStatus.SUCCESS;
			}
			else
			{
				return  eStatus.getTheStatusWithDetails(eStatus.FAILURE, String.format("Failed in creating Socket client."));
			}
		}
		catch(Exception ex)
		{
			if (LogString.workMode== eWorkMode.Debug3) LogString.addLogString("\nExcpetion in vStartConnection: " + ex.toString() + "\n");
			// The message dialog is modal and blocks the calling thread until the user dismisses
			// it.
			JOptionPane.showMessageDialog(null, ex.toString());
			return eStatus.getTheStatusWithDetails(eStatus.FAILURE, String.format("%s", ex.toString()));
		}
	}

	private eStatus vStopConnection()
	{
		if (!tIsConnected) return eStatus.getTheStatusWithDetails(eStatus.FAILURE, String.format(": Tried to disconnect but not connected yet."));

		
		//1. Quit Server
		eStatus es = SendMsg(MSG_SERVER_TO_EXIT);
		if (es != eStatus.SUCCESS) return es;
		
		
		//2. Close streams
		if (vOut != null) vOut.close();
		
		try
		{
			// vIn is set together with the connected flag in vStartConnection, so it is present
			// here.
			vIn.close();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(null, ex.toString());
			return eStatus.getTheStatusWithDetails(eStatus.FAILURE, String.format("%s", ex.toString()));
		}
		
		
		//3. Close socket connection
		try
		{
			vCommunicationChannel.close();
			// The flag is cleared only after the socket closes; if close throws, the object still
			// reports itself connected.
			tIsConnected = false;
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(null, ex.toString());
			return eStatus.getTheStatusWithDetails(eStatus.FAILURE, String.format("%s", ex.toString()));
		}


		return eStatus.SUCCESS;
	}

	public eStatus SendMsg(String msg)
	{
		if (!tIsConnected) return eStatus.getTheStatusWithDetails(eStatus.FAILURE, String.format(": Tried to send msg but not connected yet."));
		// PrintWriter reports write errors only through checkError, so SUCCESS here does not
		// confirm delivery.
		if (vOut != null) vOut.println(msg);
		
		return eStatus.SUCCESS;
	}
	
	public eStatus ReadMsg()
	{
		if (!tIsConnected) return eStatus.getTheStatusWithDetails(eStatus.FAILURE, String.format(": Tried to read msg but not connected yet."));
		
		try
		{
			// readLine returns null once the server closes the stream, and that null is passed
			// back as a successful result.
			String respond = vIn.readLine();
			return eStatus.getTheStatusWithResult(eStatus.SUCCESS,respond);
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(null, ex.toString());
			return eStatus.getTheStatusWithDetails(eStatus.FAILURE, String.format("%s", ex.toString()));
		}
	}
	
	
	//--------------------------------------------
	//Virtual method
	//--------------------------------------------
	@Override public abstract void run(); //Run on separate thread, to not block current execution then.
	public abstract eStatus StartServer(String path_to_server_app_exe_file); //To start server.
	/**
	 * The return value must equal the number of entries in tProtocolElements, or Connect
	 * disconnects and fails.
	 */
	public abstract int ReadProtocolElements(); //To read Server App protocol elements
	public abstract eStatus PingPong(); //Send PING get PONG


	//--------------------------------------------
	//Public methods
	//--------------------------------------------
	protected boolean tIsConnected	= false;
	/**
	 * Not changed in this class; only subclasses set it.
	 */
	protected boolean tIsBusy		= false;
	
	@Override public boolean IsConnected()
	{
		return tIsConnected;
	}
	
	@Override public boolean IsBusy()
	{
		return tIsBusy;
	}

	@Override public String getInterfaceName() { return ePCInterface.SOCKET_CLIENT.toString(); }

	@Override public eStatus Connect()
	{
		//Quit if already connected... This is not the best approach, it only pings the main server app, it ideally, it must ping inner layers in recursive manner
		if (tIsConnected && (PingPong() == eStatus.SUCCESS)) return eStatus.SUCCESS;
		if (tIsConnected)
		{
			try
			{
				// Only the socket is closed here; vStartConnection replaces the old streams with
				// new ones.
				vCommunicationChannel.close();
			}
			catch(Exception ex)
			{
				if (LogString.workMode== eWorkMode.Debug3) LogString.addLogString("\nExcpetion in Connect: " + ex.toString() + "\n");
			}
			tIsConnected = false;
		}

		
		//Call startConnection
		eStatus es = vStartConnection(vIP, vPort, vServerAppPath);
		if (es == eStatus.SUCCESS)
		{
			//Attempt to make couple of transaction
			if (ReadProtocolElements() != tProtocolElements.size())
			{
				JOptionPane.showMessageDialog(null, "Socket protocol transaction error at client! Please try again.");
				// Sends the exit message so that the half-started server does not keep running.
				Disconnect();
				es = eStatus.getTheStatusWithDetails(eStatus.FAILURE, String.format("Protocol element reading failed"));
			}
		}
		else
		{
			// Replaces the detailed status from vStartConnection with a generic message.
			es = eStatus.getTheStatusWithDetails(eStatus.FAILURE, String.format("Connection failed"));
		}
		
		return es;
	}
	
	@Override public eStatus Disconnect()
	{
		if (tIsConnected)
		{
			// Returns plain FAILURE, which drops the detail that vStopConnection produced.
			if (vStopConnection() != eStatus.SUCCESS) { return eStatus.FAILURE; }
			tIsConnected = false;
		}
		
		return eStatus.SUCCESS;
	}

	//Required by overall architecture
	@Override public abstract ParameterMessage[] GetSupportedConfigs();
	@Override public abstract ArrayList<String> GetSupportedCommands();
	@Override public abstract ParameterMessage[] GetSupportedParamMsgs();
	@Override public abstract HashMap<String,Object> getOptions();

	//Required by sever
	@Override public abstract eStatus Connect(ParameterMessage[] params);
	@Override public abstract eStatus Disconnect(ParameterMessage[] params);
	@Override public abstract eStatus SetConfig(ParameterMessage[] params);
	@Override public abstract eStatus GetConfig(ParameterMessage[] params);
	@Override public abstract eStatus Read(String what_requested, Object subject_device, int transaction_identifier, int offset_address, int number_of_values, int device_memory_type, int device_memory_space_id, byte[] data);
	@Override public abstract eStatus Write(String what_requested, Object subject_device, int transaction_identifier, int offset_address, int number_of_values, int device_memory_type, int device_memory_space_id, byte[] data);
	@Override public abstract eStatus Command(String name, Object command_user_data, ParameterMessage[] other_parameters, ArrayList<Byte> data);
}
