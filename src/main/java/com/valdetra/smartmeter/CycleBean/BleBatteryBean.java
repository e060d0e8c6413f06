/*
 * Holds a battery voltage and a status code as strings and turns the status into a readable label.
 * getBatteryStatus converts the status through HexUtil.covert16to10 and maps the result to a word.
 */
package com.valdetra.smartmeter.CycleBean;

import com.clj.fastble.utils.HexUtil;
import com.valdetra.smartmeter.utils.StringUtils;

public class BleBatteryBean{

    //电池电压
    String voltage;
    //电池状态
    String  status;

    public  BleBatteryBean(String voltage,String status){
        this.voltage=voltage;
        this.status=status;
    }

    public String getBatteryStatus() {
        // When StringUtils.isEmpty reports the status as empty, the conversion is skipped and "--"
        // is returned.
        if(StringUtils.isEmpty(status)){
            return "--";
        }
        int intStatus=HexUtil.covert16to10(status);
        // Only the values 1 through 5 have labels; any other converted value falls out of the
        // switch to the final "--".
        switch (intStatus){
            case 1:
                return  "New";
            case  2:
                return "Good";
            case 3:
                return "Ok";
            case 4:
                return "Low";
            case 5:
                return "Critical";
        }
        return "--";
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
