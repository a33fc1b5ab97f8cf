/*
 * Declares an empty class; SignInLocalDataSource holds one in a private field.
 */
package weltavik.ir.hadi.data.signInOrUp.source.local;

public final class CityCache {
}
