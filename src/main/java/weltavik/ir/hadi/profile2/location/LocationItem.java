/*
 * Pairs a location id with its display name. The two-argument constructor takes the id first.
 */
package weltavik.ir.hadi.profile2.location;

public final class LocationItem
{
    String name;
    String id;

    public LocationItem() {
    }

    public LocationItem(final String id, final String name) {
        this.name = name;
        this.id = id;
    }
}
