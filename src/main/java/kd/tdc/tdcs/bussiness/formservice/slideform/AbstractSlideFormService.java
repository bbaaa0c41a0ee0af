/*
 * Opens and closes a side-sliding form for a parent view by queuing client actions through its
 * IClientViewProxy, and keeps custom parameters for that form in an app cache. The cache is chosen
 * by form id and the entry is keyed by the current global session id, so set, get and clean calls
 * reach the same entry only within one session. Parameters travel as JSON built by the interface's
 * default converters.
 */
package kd.tdc.tdcs.bussiness.formservice.slideform;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;

public abstract class AbstractSlideFormService implements ISlideFormService {

    private static final Log LOG = LogFactory.getLog(AbstractSlideFormService.class);

    @Override
    public void showSlideForm(String formId, IFormView view) {
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        // One map is shared by all four actions below, so each action receives the form id
        // together with the direction, offset and style settings.
        Map<String, Object> map =  new HashMap<>(16);
        map.put("formId", formId);
        map.put("direction", "right");
        map.put("dc", "right");
        map.put("offset", 0);
        map.put("visualStyle", "newDesign");
        Map<String,Object> offset = new HashMap<>();
        offset.put("top", 0);
        map.put("offsetInAllDC", offset);
        Map<String, Object> style = new HashMap<>();
        style.put("borderRadius", "2px");
        style.put("boxShadow", "0px 9px 24px 6px rgb(0 0 0 / 10%)");
        style.put("width", "450px");
        style.put("height", "calc(100% - 0px)");
        map.put("style", style);
        proxy.addAction("setSlideBillFormId", map);
        proxy.addAction("setFormTitle", map);
        proxy.addAction("setInnerTitle", map);
        proxy.addAction("showSlideBill", map);
    }

    @Override
    public void setSlideFormCustomParam(String formId, Map<String, Object> map) {
        IHRAppCache cache = HRAppCache.get(formId);
        // The JSON string is what gets cached, so an empty string is stored if serialization
        // fails.
        cache.put(RequestContext.getOrCreate().getGlobalSessionId(), toJsonString(map));
    }

    @Override
    public Map<String, Object> getSlideFormCustomParam(String formId) {
        IHRAppCache cache = HRAppCache.get(formId);
        String jsonString = cache.get(RequestContext.getOrCreate().getGlobalSessionId(), String.class);
        return toJsonString(jsonString);
    }

    @Override
    public void cleanSlideFormCustomParam(String formId) {
        IHRAppCache cache = HRAppCache.get(formId);
        cache.remove(RequestContext.getOrCreate().getGlobalSessionId());
    }

    @Override
    public void closeSlideFormCustomParam(String formId, IFormView view) {
        // Only queues showSlideBill with show false; the cached parameters stay until
        // cleanSlideFormCustomParam is called.
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        Map<String, Object> map = new HashMap<>();
        map.put("formId", formId);
        map.put("show", Boolean.FALSE);
        proxy.addAction("showSlideBill", map);
    }

}
