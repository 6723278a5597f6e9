/*
 * Decides whether a property is stored as a blob by checking its sdm.property.mapping annotation
 * for the value blob; a null descriptor, a null annotation map or a missing key all yield false.
 */
package com.hp.systinet.dql.impl.util;

import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;

import java.util.Map;

public class TypeMappingHelper {

    public static final String BLOB_MAPPING_ANNOTATION = "sdm.property.mapping";
    public static final String BLOB_MAPPING_ANNOTATION_VALUE = "blob";

    public static boolean isMappedToBlob(PropertyDescriptor propertyDescriptor) {
        if (propertyDescriptor != null) {
            Map<String, String> map = propertyDescriptor.getAnnotations();
            if (map != null){
              String value = map.get(BLOB_MAPPING_ANNOTATION);
              if (BLOB_MAPPING_ANNOTATION_VALUE.equals(value)) {
                  return true;
              }
            }
        }

        return false;
    }
}
