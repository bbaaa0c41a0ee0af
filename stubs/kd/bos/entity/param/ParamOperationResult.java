/* Stand-in for the host platform (kd.bos): the outcome of saving parameters. */
package kd.bos.entity.param;

public class ParamOperationResult {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
