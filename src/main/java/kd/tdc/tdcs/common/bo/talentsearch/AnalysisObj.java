/*
 * Holds one talent's statistics dimensions: job sequence and job level ids, company age and age as
 * strings, a diploma id and a list of labels, each with a plain getter and setter.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

import java.util.List;

/** The statistics dimensions of one talent. */
public class AnalysisObj {
    private Long jobseqId;
    private Long joblevelId;
    private String companyAge;
    private String age;
    private Long diplomaId;
    /**
     * Unlike the other fields, label carries several values for one talent; it stays null until
     * set.
     */
    private List<String> label;

    public Long getJobseqId() {
        return jobseqId;
    }

    public void setJobseqId(Long jobseqId) {
        this.jobseqId = jobseqId;
    }

    public Long getJoblevelId() {
        return joblevelId;
    }

    public void setJoblevelId(Long joblevelId) {
        this.joblevelId = joblevelId;
    }

    public String getCompanyAge() {
        return companyAge;
    }

    public void setCompanyAge(String companyAge) {
        this.companyAge = companyAge;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public Long getDiplomaId() {
        return diplomaId;
    }

    public void setDiplomaId(Long diplomaId) {
        this.diplomaId = diplomaId;
    }

    public List<String> getLabel() {
        return label;
    }

    public void setLabel(List<String> label) {
        this.label = label;
    }
}
