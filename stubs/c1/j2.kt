// Stand-in for c1.b.f.j2, an obfuscated outside class.
package c1.b.f

object j2 {
    var a = false
}
