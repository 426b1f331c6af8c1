/*
 * Computes an HMAC-SHA256 of the content, keyed by an optional prefix joined to the key, and
 * returns it as lowercase hex.
 */
package jp.co.renriza.ocpf.sdk.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class HmacSigner {

  public static String sign(final String key, final String content,
      final String keyPrefix) {

    try {
      final Mac mac = Mac.getInstance("HmacSHA256");
      // A null prefix leaves the key unchanged; otherwise the prefix comes first, so prefix "p"
      // and key "k" give "pk".
      final String keyStr = keyPrefix != null ? keyPrefix + key : key;
      // getBytes uses the platform default charset, for the key and the content alike.
      final byte[] bkey = keyStr.getBytes();
      mac.init(new SecretKeySpec(bkey, "HmacSHA256"));
      final byte[] hash = mac.doFinal(content.getBytes());
      return new String(Hex.encodeHex(hash));

    } catch (final Throwable ex) {
      // Any failure, checked or not, propagates unwrapped and undeclared.
      throw HmacSigner.<RuntimeException>sneakyThrow(ex);
    }

  }

  /** Rethrows the given throwable unchanged, checked or not. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }

}
