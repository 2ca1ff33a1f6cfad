/*
 * Empty package-private base class that LazyKt extends; it adds no members.
 */
package app.lang;

class LazyKtBase {
}
