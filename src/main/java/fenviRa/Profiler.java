/*
 * Accumulates named profiling figures in three maps: summed durations, summed counts and a
 * last-set timestamp per name, plus one unnamed timestamp. The class does no timing itself:
 * timestamps and durations are stored and returned as the caller gives them. getResults builds a
 * text report that lists only the summed durations.
 */
package fenviRa;

import java.util.HashMap;
import java.util.Map;

public class Profiler {
    Map<String, Double> total_time_list;
    Map<String, Integer> count_list;
    Map<String, Long> time_in_ms_list;

    long sys_time_in_ms = 0;

    public void setSysTimeInMS(Long ts) {
        this.sys_time_in_ms = ts;
    }

    public long getSysTimeInMS() {
        return this.sys_time_in_ms;
    }

    public void setSysTimeInMS(String paraName, Long ts) {
        if (!time_in_ms_list.containsKey(paraName)) {
            time_in_ms_list.put(paraName,ts);
        }
        // Works as store-or-overwrite: put for a new name, then replace, so the last value set
        // wins.
        time_in_ms_list.replace(paraName,ts);
    }

    public Long getSysTimeInMS(String paraName) {
        if (time_in_ms_list.containsKey(paraName)) {
            return time_in_ms_list.get(paraName);
        }
        // Returns null rather than 0 for an unknown name, so callers that unbox to long must check
        // first.
        return null;
    }

    public void addTotalTime(String paraName,double tTime) {
        if (!total_time_list.containsKey(paraName)) {
            total_time_list.put(paraName,0.0);
        }
        // A new name starts at 0.0, so the first call stores tTime itself; adding 1.5 and then
        // 2.25 gives 3.75.
        total_time_list.replace(paraName,total_time_list.get(paraName)+tTime);
    }

    public void addCount(String paraName,int cc) {
        if (!count_list.containsKey(paraName)) {
            count_list.put(paraName,0);
        }
        // Counts add the same way as times: addCount(name, 2) then addCount(name, 3) leaves 5.
        count_list.replace(paraName,count_list.get(paraName)+cc);
    }

    public void resetTotalTime(String paraName) {
        if (!total_time_list.containsKey(paraName)) {
            total_time_list.put(paraName,0.0);
        }
        total_time_list.replace(paraName,0.0);
    }

    public void resetCount(String paraName) {
        if (!count_list.containsKey(paraName)) {
            count_list.put(paraName,0);
        }
        count_list.replace(paraName,0);
    }

    /**
     * Replaces the totals and counts maps with empty ones; the named timestamps in time_in_ms_list
     * are kept.
     */
    public void reset() {
        total_time_list = new HashMap<>();
        count_list = new HashMap<>();
    }

    public String getResults() {
        String es = "\n *** Profiling results: ***\n";

        // Entries appear in HashMap iteration order, not insertion order, each formatted with
        // three decimals, so 3.75 prints as 3.750. Counts are not printed.
        if (this.total_time_list != null && (!this.total_time_list.isEmpty())) {
            for (String pName : total_time_list.keySet()) {
                es += pName + ": total time - " + String.format("%.3f", total_time_list.get(pName)) + "\n";
            }

        }

        es += "\n End of profiling results \n";

        return es;
    }

    //constructor
    public Profiler() {
        total_time_list = new HashMap<>();
        count_list = new HashMap<>();
        time_in_ms_list = new HashMap<>();
    }
}
