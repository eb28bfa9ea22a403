/*
 * Holds vehicle registration details (plate, VIN, engine number, owner, model, type, dates)
 * together with a request id, a success flag, a path and an upload task id. It implements
 * java.io.Serializable, so it can be put into a Bundle or Intent extra. The nested CarType must
 * stay Serializable as well, or writing a VinInfo fails. Only getFormatRegister_date_yyyy_mm
 * derives a value, turning register_date into a year-month string.
 */
package com.ralrevel.price.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VinInfo implements Serializable {
    private String config_str;
    private String engine_num;
    private String issue_date;
    private String model;
    private String owner;
    private String plate_num;
    private String register_date;
    private String request_id;
    /**
     * Primitive, so an instance that never set it reads false.
     */
    private boolean success;
    private String vehicle_type;
    private String vin;
    private String path;
    private String upload_task_id;

    /**
     * Default serialization walks into this object, which is why CarType implements Serializable.
     */
    private CarType car_type;

    public CarType getCar_type() {
        return car_type;
    }

    public void setCar_type(CarType car_type) {
        this.car_type = car_type;
    }

    public String getUpload_task_id() {
        return upload_task_id;
    }

    public void setUpload_task_id(String upload_task_id) {
        this.upload_task_id = upload_task_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setConfig_str(String config_str) {
        this.config_str = config_str;
    }

    public void setEngine_num(String engine_num) {
        this.engine_num = engine_num;
    }

    public void setIssue_date(String issue_date) {
        this.issue_date = issue_date;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPlate_num(String plate_num) {
        this.plate_num = plate_num;
    }

    public void setRegister_date(String register_date) {
        this.register_date = register_date;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setVehicle_type(String vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getConfig_str() {
        return config_str;
    }

    public String getEngine_num() {
        return engine_num;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public String getModel() {
        return model;
    }

    public String getOwner() {
        return owner;
    }

    public String getPlate_num() {
        return plate_num;
    }

    public String getRegister_date() {
        return register_date;
    }

    public String getRequest_id() {
        return request_id;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }

    public String getVin() {
        return vin;
    }

    /**
     * Expects register_date as yyyy-MM-dd and returns the year and the month counted from 1 joined
     * by a hyphen. Null, or text that does not parse, gives an empty string instead of an exception.
     */
    public String getFormatRegister_date_yyyy_mm() {
        // A null register_date returns "" without parsing.
        if (register_date != null && register_date != "") {
            try {
                // The formatter is created per call, so no SimpleDateFormat instance is shared;
                // the class is not thread-safe.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Parsing is lenient by default and ignores trailing text. "2019-03-15 10:00"
                // still parses, and "2019-13-01" rolls over to January 2020. A non-date string
                // throws ParseException, which is caught below.
                Date format = sdf.parse(register_date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format);
                // MONTH is zero-based, hence the + 1. No padding is added, so 2019-03-15 gives
                // "2019-3" and 2019-11-02 gives "2019-11".
                return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }


    /**
     * An id and name pair kept as Strings; it is Serializable so that the enclosing VinInfo can be
     * serialized.
     */
    public static class CarType implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
