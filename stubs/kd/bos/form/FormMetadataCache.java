/* Stand-in for the host platform (kd.bos): form configs; a form edits the entity of its own number (metadata/<form>.json). */
package kd.bos.form;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        if (formId == null || FormMetadataCache.class.getClassLoader().getResource("metadata/" + formId + ".json") == null) {
            throw new IllegalArgumentException("Unknown form: " + formId);
        }
        return new FormConfig(formId);
    }
}
