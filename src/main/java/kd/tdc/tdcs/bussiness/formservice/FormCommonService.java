/*
 * Form-side helpers with three jobs. They open, or only build, a modal bos_operationresult page
 * that shows a title and a list of error messages. They freeze the leading columns of a list. They
 * clear the business-changed flags of named properties so the model stops treating them as edited.
 * setPropertyNotDataChanged looks up each name on the header entity or, failing that, on the rows
 * of each entry. removePropertyChanged then clears the flag according to the property's kind and
 * recurses into nested entries and multi-basedata collections.
 */
package kd.tdc.tdcs.bussiness.formservice;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class FormCommonService {

    /**
     * Uses the same parameters as buildBosDefaultOperationResult but shows the form at once on the
     * given view.
     */
    public void showBosDefaultOperationResult(String title, List<String> errorMsg, IFormView view) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("bos_operationresult");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("title", title);
        formShowParameter.setCustomParam("errorMsg", errorMsg);
        formShowParameter.setShowTitle(false);
        view.showForm(formShowParameter);
    }

    /**
     * Returns the parameter unshown, so the caller can adjust it or show it later.
     */
    public FormShowParameter buildBosDefaultOperationResult(String title, List<String> errorMsg) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("bos_operationresult");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParam("title", title);
        fsp.setCustomParam("errorMsg", errorMsg);
        fsp.setShowTitle(false);
        return fsp;
    }

    /**
     * An empty fixName does nothing. If no column key matches, every column ends up fixed. For
     * example, with columns a, b, c, d and fixName "b", only a and b are fixed.
     */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args, String fixName) {
        if (HRStringUtils.isNotEmpty(fixName)) {
            List<IListColumn> columns = args.getListColumns();
            Iterator<IListColumn> iterator = columns.iterator();

            // Fix every column up to and including the one named fixName
            while(iterator.hasNext()) {
                IListColumn item = iterator.next();
                item.setFixed(true);
                if (fixName.equals(item.getListFieldKey())) {
                    break;
                }
            }
        }

    }

    public void setPropertyNotDataChanged(IDataModel model, String... propertyNames) {
        DynamicObject dataEntity = model.getDataEntity(true);
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        Arrays.stream(propertyNames).forEach((propertyName) -> {
            IDataEntityProperty property = properties.get(propertyName);
            // A name found on the header is cleared there. Otherwise the rows of every top-level
            // entry are searched, and removePropertyChanged can descend further from each row.
            if (property != null) {
                this.removePropertyChanged(dataEntity, propertyName);
            } else {
                List<ICollectionProperty> propertyList = dataEntity.getDataEntityType().getProperties().getCollectionProperties(false);
                if (!CollectionUtils.isEmpty(propertyList)) {
                    // Only entry properties hold rows to search, so other collection properties
                    // are dropped.
                    List<ICollectionProperty> entryPropertyList = propertyList.stream().filter((collectionProperty) -> {
                        return collectionProperty instanceof EntryProp;
                    }).collect(Collectors.toList());
                    entryPropertyList.forEach((entryProperty) -> {
                        DynamicObjectCollection collection = (DynamicObjectCollection)entryProperty.getValueFast(dataEntity);
                        if (!CollectionUtils.isEmpty(collection)) {
                            collection.forEach((rowDataEntity) -> {
                                this.removePropertyChanged(rowDataEntity, propertyName);
                            });
                        }
                    });
                }
            }

        });
    }

    private void removePropertyChanged(DynamicObject dataEntity, String propertyName) {
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        IDataEntityProperty property = properties.get(propertyName);
        // When the name is not on this entity, every entry property's rows are searched
        // recursively, so a field inside a nested subentry is found at any depth. If the name
        // exists nowhere, nothing changes.
        if (HRObjectUtils.isEmpty(property)) {
            List<IDataEntityProperty> subEntryProperties = properties.stream().filter((subProperty) -> {
                return subProperty instanceof EntryProp;
            }).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(subEntryProperties)) {
                subEntryProperties.forEach((entryProperty) -> {
                    DynamicObjectCollection collection = (DynamicObjectCollection)entryProperty.getValueFast(dataEntity);
                    if (!CollectionUtils.isEmpty(collection)) {
                        collection.forEach((rowDataEntity) -> {
                            this.removePropertyChanged(rowDataEntity, propertyName);
                        });
                    }
                });
            }

        } else {
            // For a basedata reference the flag is cleared on its companion propertyName_id
            // property rather than on the reference itself.
            if (property instanceof BasedataProp) {
                property = properties.get(propertyName + "_id");
                dataEntity.getDataEntityState().setBizChanged(property.getOrdinal(), false);
            } else if (!(property instanceof MulBasedataProp) && !(property instanceof EntryProp)) {
                dataEntity.getDataEntityState().setBizChanged(property.getOrdinal(), false);
            } else {
                // Multi-basedata and entry properties both hold a collection of rows. Their own
                // state is reset first, and then every row in the collection is reset in the loop
                // below.
                if (property instanceof MulBasedataProp) {
                    dataEntity.getDataEntityState().setBizChanged(property.getOrdinal(), false);
                }

                if (property instanceof EntryProp) {
                    // For an entry, the removed-items state of the owning entity is also cleared,
                    // so rows deleted from the entry stop counting as a change.
                    dataEntity.getDataEntityState().setRemovedItems(Boolean.FALSE);
                }

                DynamicObjectCollection entryEntities = (DynamicObjectCollection)property.getValueFast(dataEntity);
                // Each row loses its changed flags and removed-items state. Any multi-basedata
                // property on the row is cleared by recursion.
                entryEntities.forEach((entry) -> {
                    entry.getDataEntityState().setBizChanged(false);
                    entry.getDataEntityState().setRemovedItems(Boolean.FALSE);
                    DataEntityPropertyCollection entityProperties = entry.getDataEntityType().getProperties();
                    entityProperties.forEach((entProp) -> {
                        if (entProp instanceof MulBasedataProp) {
                            this.removePropertyChanged(entry, entProp.getName());
                        }

                    });
                });
            }

        }
    }
}
