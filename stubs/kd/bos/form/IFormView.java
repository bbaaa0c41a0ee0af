/* Stand-in for the host platform (kd.bos): an open form as the business code sees it. */
package kd.bos.form;

public interface IFormView {
    IPageCache getPageCache();

    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    <T> T getService(Class<T> serviceClass);

    void showForm(FormShowParameter parameter);

    void showSuccessNotification(String message);

    void showTipNotification(String message);
}
