/*
 * Declares an empty class with no fields or methods; ProfileRepository creates one per instance.
 */
package weltavik.ir.hadi.data.profile.source.local;

public final class ProfileLocalCache {
}
