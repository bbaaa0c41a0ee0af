/* Stand-in for the host platform (kd.bos): apps by number or id, read from the store (bos_devportal_bizapp). */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppMetadataCache {
    private static final String APP_ENTITY = "bos_devportal_bizapp";

    /** The app of that number, null when there is none. */
    public static AppInfo getAppInfo(String appNumber) {
        DynamicObject app = new HRBaseServiceHelper(APP_ENTITY).queryOriginalOne("id,number",
                new QFilter[]{new QFilter("number", "=", appNumber)});
        return app == null ? null : new AppInfo(String.valueOf(app.get("id")));
    }

    /** The number of the app of that id, null when there is none. */
    public static String getAppNumberById(String appId) {
        DynamicObject app = appId == null ? null : new HRBaseServiceHelper(APP_ENTITY).queryOriginalOne("id,number", (Object) appId);
        return app == null ? null : app.getString("number");
    }
}
