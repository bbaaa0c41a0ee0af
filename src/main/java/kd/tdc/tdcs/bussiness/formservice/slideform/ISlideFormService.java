/*
 * Declares the slide form contract and two default converters between a parameter map and JSON,
 * both named toJsonString and told apart by argument type. Each converter logs an IOException and
 * returns a fallback value instead of throwing.
 */
package kd.tdc.tdcs.bussiness.formservice.slideform;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;

/**
 * 侧滑表单打开和传参
 */
public interface ISlideFormService {
    public static final Log LOG = LogFactory.getLog(ISlideFormService.class);

    /**
     * 显示侧滑窗
     * @param formId  要打开的bos表单，如：00140
     * @param view 父页面视图
     */
    void showSlideForm(String formId, IFormView view);

    /**
     * 设置侧滑窗自定义参数
     * @param formId 要打开的bos表单，如：00140
     * @param map 侧滑窗传递的参数
     */
    void setSlideFormCustomParam(String formId, Map<String, Object> map);

    /**
     * 获取侧滑窗自定义参数
     * @param formId 要打开的bos表单，如：00140
     */
    Map<String, Object> getSlideFormCustomParam(String formId);

    /**
     * 清除侧滑窗参数
     * @param formId 要打开的bos表单，如：00140
     */
    void cleanSlideFormCustomParam(String formId);

    /**
     * 通过addAction关闭侧滑窗
     */
    void closeSlideFormCustomParam(String formId, IFormView view);

    // -----------------------------------------默认方法----------------------------------------------

    /**
     * 将map转为json
     */
    public default String toJsonString(Map<String, Object> map){
        // Returned unchanged if serialization throws, so callers get an empty string rather than
        // an exception.
        String jsonString = "";
        try{
            jsonString = HRJSONUtils.toString(map);
        }catch (IOException e){
            LOG.error(e.getMessage(), e);
        }
        return jsonString;
    }

    /**
     * 将json转为map
     */
    public default Map<String, Object> toJsonString(String jsonString){
        // Stays the returned value when parsing throws, giving callers an empty map.
        Map<String, Object> map = new HashMap<>();
        try{
            // The raw Map.class target makes this an unchecked assignment to the typed map.
            map = HRJSONUtils.cast(jsonString, Map.class);
        }catch (IOException e){
            LOG.error(e.getMessage(), e);
        }
        return map;
    }

}
