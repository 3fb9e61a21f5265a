// Stands in for a library's core.item.ItemRef: the reference (kind of item) an item event names;
// the app only passes it through listener methods.
package core.item;

public class ItemRef {
}
