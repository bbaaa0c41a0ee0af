/* Stand-in for the host platform (kd.hr.hbp): the result of an HR micro-service call: success flag, message and data. */
package kd.hr.hbp.common.mservice;

public class HRMServiceResult {
    private boolean success;
    private String message;
    private Object data;

    public static HRMServiceResult success(Object data) {
        HRMServiceResult result = new HRMServiceResult();
        result.setSuccess(true);
        result.setData(data);
        return result;
    }

    public static HRMServiceResult fail(String message) {
        HRMServiceResult result = new HRMServiceResult();
        result.setMessage(message);
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
