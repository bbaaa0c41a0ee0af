/* Stand-in for the host platform (kd.bos): an in-memory open form that records forms shown and notifications. */
package kd.bos.form;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each view gets a random dash-free UUID as page id; getEntityId goes through FormMetadataCache,
 * so an unknown form id throws, and getService gives null for any class but IClientViewProxy.
 */
public class StubFormView implements IFormView {
    private final FormShowParameter formShowParameter;
    private final String pageId = UUID.randomUUID().toString().replace("-", "");
    private final StubPageCache pageCache = new StubPageCache();
    private final StubClientViewProxy clientViewProxy = new StubClientViewProxy();
    private final List<FormShowParameter> shownForms = new CopyOnWriteArrayList<>();
    private final List<String> successNotifications = new CopyOnWriteArrayList<>();
    private final List<String> tipNotifications = new CopyOnWriteArrayList<>();

    public StubFormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return FormMetadataCache.getFormConfig(formShowParameter.getFormId()).getEntityTypeId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass == IClientViewProxy.class ? serviceClass.cast(clientViewProxy) : null;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showSuccessNotification(String message) {
        successNotifications.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getSuccessNotifications() {
        return successNotifications;
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    public StubClientViewProxy getClientViewProxy() {
        return clientViewProxy;
    }
}
