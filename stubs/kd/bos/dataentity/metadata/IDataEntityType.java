// Stand-in for the platform's IDataEntityType: an entity's metadata, here only its name.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();
}
