// Stand-in for the platform's DynamicObjectType: the entity (or entry) name of a DynamicObject.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
