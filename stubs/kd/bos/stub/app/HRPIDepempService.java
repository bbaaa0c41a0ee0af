/* Stand-in for the host platform (hrpi IHRPIDepempService): post relations of department people from the store. */
package kd.bos.stub.app;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIDepempService {

    /** The current post relations (hrpi_empposorgrel) of the given department people. */
    public List<Map<String, Object>> listDataEmpOrgrels(List<Long> depempIds) {
        return HRPIPersonService.toMaps(new HRBaseServiceHelper("hrpi_empposorgrel").query("", new QFilter[]{
                new QFilter("depemp", "in", depempIds), new QFilter("iscurrentversion", "=", "1")}, "id"));
    }
}
