// Stand-in for the maker's cc.zuv library (not served by any registry): the error-code interface that
// the message codecs implement; no file in this tree uses any of its codes.
package cc.zuv;

public interface IERRCode {
}
