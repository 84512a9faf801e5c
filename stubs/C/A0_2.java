// Stand-in for media3's player (plain stand-in, not media3). C.A0_2 stands for the tracks value.
package C;

/**
 * This class has no fields, so it carries no track groups, unlike media3's tracks value.
 */
public final class A0_2 {}
