/*
 * Describes a GUI command as a name, a callback, an enabled flag, colors and optional widget text,
 * and getWidget turns it into a Swing button.
 */
package fenviRa.devices;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class Command{
    protected String command_name;
    protected CommandCallback command_callback;
    protected boolean isEnable = true;
    protected String widget_text = null;
    protected Color frontColor = Color.BLUE;
    protected Color backColor = Color.LIGHT_GRAY;

    public Color getFrontColor(){
        return this.frontColor;
    }
    public void setFrontColor(Color c){
        this.frontColor = c;
    }
    public Color getBackColor(){
        return this.backColor;
    }
    public void setBackColor(Color c){
        this.backColor = c;
    }

    /**
     * The button is labeled with command_name, and its enabled state is copied only once, so later
     * setIsEnable calls do not change buttons already built; colors and widget_text are not
     * applied here.
     */
    public Object getWidget(Object parameters) {
        JButton jButton = new JButton();
        String commandName = this.command_name;
        jButton.setText(commandName);
        jButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The callback is looked up at click time, so one assigned after the button is
                // built is still used; it receives the object passed to getWidget, and its return
                // value is discarded.
                getCommandCallback().runCallback(parameters);
            }
        });
        jButton.setEnabled(getIsEnable());
        return jButton;
    }
    public String getWidgetText(){
        return this.widget_text;
    }
    public void setWidgetText(String txt){
        this.widget_text = txt;
    }

    public boolean getIsEnable(){
        return this.isEnable;
    }
    public void setIsEnable(boolean ie){
        this.isEnable = ie;
    }

    public String getCommandName(){
        return this.command_name;
    }
    public CommandCallback getCommandCallback(){
        return this.command_callback;
    }

    public interface CommandCallback {
        Object runCallback(Object parameters);
    }

}
