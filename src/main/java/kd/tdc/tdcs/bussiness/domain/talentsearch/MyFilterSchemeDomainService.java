/*
 * Stores a user's saved search filter schemes, each tied to a scene, on the
 * tdcs_searchfilterscheme entity. saveFilerScheme updates the stored record for a given id, or
 * creates a new one when there is none. It writes the name, filter tag, user and scene, and
 * returns the scheme id. deleteFilterScheme removes a scheme by its id.
 */
package kd.tdc.tdcs.bussiness.domain.talentsearch;

import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MyFilterSchemeDomainService {
    private static final HRBaseServiceHelper FILTER_SCHEME_HELPER = new HRBaseServiceHelper("tdcs_searchfilterscheme");

    public void updateFilerScheme(String schemeName, String schemeSelectedFilter, long userId) {
        DynamicObject dy = FILTER_SCHEME_HELPER.generateEmptyDynamicObject();
        dy.set("name", schemeName);
        dy.set("filter_tag", schemeSelectedFilter);
        dy.set("user", userId);
    }

    /**
     * A null schemeId creates a record with creator and createtime. An id with no stored record
     * also falls back to such a new record, and schemeId is cleared so the new id comes from the save
     * result.
     */
    public Long saveFilerScheme(Long schemeId, long sceneId, String schemeName, String schemeSelectedFilter, long userId) {
        DynamicObject dy;
        if (Objects.isNull(schemeId)) {
            dy = FILTER_SCHEME_HELPER.generateEmptyDynamicObject();
            dy.set("createtime", new Date());
            dy.set("creator", userId);
        } else {
            dy = FILTER_SCHEME_HELPER.queryOne(schemeId);
            if (Objects.isNull(dy)) {
                schemeId = null;
                dy = FILTER_SCHEME_HELPER.generateEmptyDynamicObject();
                dy.set("createtime", new Date());
                dy.set("creator", userId);
            }
        }

        // These fields are written for new and existing records alike. An update therefore
        // replaces the name, filter tag, owner and scene, and leaves the creator fields alone.
        dy.set("name", schemeName);
        dy.set("filter_tag", schemeSelectedFilter);
        dy.set("user", userId);
        dy.set("sceneid", sceneId);
        Object saveResult = FILTER_SCHEME_HELPER.saveOne(dy);
        // A kept schemeId is returned as is. Otherwise the id comes from the save result: its "id"
        // field if it is a DynamicObject, the value itself if it is a Long, and null for any other
        // result.
        if (!Objects.isNull(schemeId)) {
            return schemeId;
        } else {
            if (saveResult instanceof DynamicObject) {
                return ((DynamicObject)saveResult).getLong("id");
            } else {
                return saveResult instanceof Long ? (Long)saveResult : null;
            }
        }
    }

    public void deleteFilterScheme(long schemeId) {
        FILTER_SCHEME_HELPER.deleteOne(schemeId);
    }
}
