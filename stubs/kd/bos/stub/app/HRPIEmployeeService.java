/* Stand-in for the host platform (hrpi IHRPIEmployeeService): employees and their people from the store. */
package kd.bos.stub.app;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIEmployeeService {

    /** The employee's person name under "person" and the person id under "person_id"; empty when unknown. */
    public Map<String, Object> getEmployee(Long employeeId) {
        Map<String, Object> result = new HashMap<>();
        DynamicObject employee = employeeId == null ? null
                : new HRBaseServiceHelper("hrpi_employee").queryOne("id,number,person", employeeId);
        if (employee != null) {
            result.put("id", employee.getLong("id"));
            result.put("number", employee.getString("number"));
            result.put("person", employee.getString("person.name"));
            result.put("person_id", employee.getLong("person.id"));
        }
        return result;
    }

    /** Id (of a person when sign is "person", else of an employee) -> whether an employee of it is in service. */
    public Map<Long, Boolean> checkEmployeeStatus(List<Long> ids, String sign) {
        String field = "person".equals(sign) ? "person" : "id";
        Map<Long, Boolean> result = new HashMap<>();
        for (Long id : ids) {
            result.put(id, new HRBaseServiceHelper("hrpi_employee").isExists(new QFilter[]{
                    new QFilter(field, "=", id), new QFilter("businessstatus", "=", "1")}));
        }
        return result;
    }

    /** The employee's entry relation (entry date), empty when none. */
    public Map<String, Object> getEmpentrel(Long employeeId) {
        return HRPIPersonService.toMap(new HRBaseServiceHelper("hrpi_empentrel").queryOne("",
                new QFilter[]{new QFilter("employee", "=", employeeId)}));
    }

    /**
     * params {sign "employee", signList ids, dateTime}: {success, data: employee id -> {entrydate, serviceage in
     * years (2 decimals) up to dateTime}} for employees with an entry date.
     */
    public Map<String, Object> listPersonServiceAge(Map<String, Object> params) {
        Date at = (Date) params.get("dateTime");
        Map<Long, Map<String, Object>> data = new HashMap<>();
        DynamicObject[] rels = new HRBaseServiceHelper("hrpi_empentrel").query("", new QFilter[]{
                new QFilter(String.valueOf(params.get("sign")), "in", params.get("signList"))});
        for (DynamicObject rel : rels) {
            Date entry = rel.getDate("entrydate");
            if (entry != null) {
                Map<String, Object> age = new HashMap<>();
                age.put("entrydate", entry);
                age.put("serviceage", BigDecimal.valueOf(at.getTime() - entry.getTime())
                        .divide(BigDecimal.valueOf(365.25 * 24 * 3600 * 1000L), 2, RoundingMode.HALF_UP));
                data.put(rel.getLong("employee_id"), age);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
