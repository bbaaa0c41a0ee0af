/*
 * Runs one follow/unfollow scenario against TalentSearchApplicationService in a fixed order: a
 * saved bos_user becomes the current user of the RequestContext, two hrpi_employee rows are
 * seeded, each with a linked hrpi_person, both are followed, and the follows are printed. Then the
 * first employee is unfollowed and the follows are printed again. The current user must be set
 * before any service call, because printFollows reads the user id back from the same
 * RequestContext.
 */
package kd.tdc.tdcs.example;

import java.util.Arrays;
import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.application.TalentSearchApplicationService;

/**
 * Does the host's part for one run: sets the current user, seeds two employees, follows both, lists the
 * follows, unfollows one and lists again.
 */
public class AttentionExample {

    public static void main(String[] args) {
        HRBaseServiceHelper userHelper = new HRBaseServiceHelper("bos_user");
        DynamicObject user = userHelper.generateEmptyDynamicObject();
        user.set("number", "demo");
        user.set("name", "Demo User");
        userHelper.saveOne(user);
        // The id is read from the user object after saveOne; printFollows later queries follows by
        // this same current user id.
        RequestContext.get().setCurrUserId(user.getLong("id"));
        RequestContext.get().setUserName(user.getString("name"));
        System.out.println("current user: " + user.getString("name") + " (" + user.getLong("id") + ")");

        long first = seedEmployee("E001", "Li Lei");
        long second = seedEmployee("E002", "Han Meimei");

        TalentSearchApplicationService service = new TalentSearchApplicationService();
        // Both seeded employee ids go to attention with a null second argument; only the success
        // flag of the result is printed.
        System.out.println("follow both: success=" + service.attention(Arrays.asList(first, second), null).isSuccess());
        printFollows(service);

        service.cancelAttentionOpera(Collections.singletonList(first));
        System.out.println("unfollow E001");
        printFollows(service);
    }

    /**
     * Saves the person first so the employee can reference it through its person field; number and
     * name go to both rows, and the employee id is returned for the follow calls.
     */
    private static long seedEmployee(String number, String name) {
        HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hrpi_person");
        DynamicObject person = personHelper.generateEmptyDynamicObject();
        person.set("number", number);
        person.set("name", name);
        personHelper.saveOne(person);
        HRBaseServiceHelper employeeHelper = new HRBaseServiceHelper("hrpi_employee");
        DynamicObject employee = employeeHelper.generateEmptyDynamicObject();
        employee.set("number", number);
        employee.set("name", name);
        employee.set("person", person);
        employeeHelper.saveOne(employee);
        System.out.println("seeded employee " + number + " " + name + " (" + employee.getLong("id") + ")");
        return employee.getLong("id");
    }

    private static void printFollows(TalentSearchApplicationService service) {
        // Follow rows are fetched for the current user, and each row's employee number and name
        // are read through the employeeid reference path.
        DynamicObject[] follows = service.getAttentionByUserId(RequestContext.get().getCurrUserId());
        System.out.println("follows of the current user: " + follows.length);
        for (DynamicObject follow : follows) {
            System.out.println("  " + follow.getString("employeeid.number") + " " + follow.getString("employeeid.name"));
        }
    }
}
