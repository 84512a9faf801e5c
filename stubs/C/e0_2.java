// Stand-in for media3's player (plain stand-in, not media3). C.e0_2 stands for the no-op
// defaults of the player listener C.c0_2.d_2; each takes the listener, then the callback's args.
package C;

/**
 * Each method takes any number of arguments of any type through Object varargs. A call with the
 * wrong listener or argument types therefore still compiles and does nothing, whereas media3's
 * defaults are listener methods with fixed parameter types.
 */
public final class e0_2 {
  /**
   * Primitive arguments are boxed into a new Object array on every call, even though the body
   * ignores them.
   */
  public static void A(Object... args) {}
  public static void a(Object... args) {}
  public static void B(Object... args) {}
  public static void b(Object... args) {}
  public static void c(Object... args) {}
  public static void d(Object... args) {}
  public static void e(Object... args) {}
  public static void f(Object... args) {}
  public static void g(Object... args) {}
  public static void h(Object... args) {}
  public static void i(Object... args) {}
  public static void j(Object... args) {}
  public static void k(Object... args) {}
  public static void l(Object... args) {}
  public static void m(Object... args) {}
  public static void n(Object... args) {}
  public static void o(Object... args) {}
  public static void p(Object... args) {}
  public static void q(Object... args) {}
  public static void r(Object... args) {}
  public static void s(Object... args) {}
  public static void t(Object... args) {}
  public static void u(Object... args) {}
  public static void v(Object... args) {}
  public static void w(Object... args) {}
  public static void x(Object... args) {}
  public static void y(Object... args) {}
  public static void z(Object... args) {}
}
