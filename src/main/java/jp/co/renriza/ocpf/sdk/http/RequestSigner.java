package jp.co.renriza.ocpf.sdk.http;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import jp.co.renriza.ocpf.sdk.util.HmacSigner;

/**
 * リクエスト用の 'token'（署名 + nonce）を生成する。
 * nonceは生成のたびに変わるため、tokenも毎回異なる。
 */

public class RequestSigner {
	/* Signing secret */
	private String secret = null;

	/* Signed text: the payload and the access path */
	private String signedText = null;

	/* generated nonce */
	private String nonce = null;

	/**
	 * The signed text is payload followed directly by path, with no separator, e.g.
	 * "uid=u&key=k/api/1.0/token" (the payload is a query or a JSON body). A null payload signs the
	 * path alone.
	 */
	public RequestSigner(String key, String payload, String path) {
		this.secret = key;
		if (payload != null) {
			this.signedText = new StringBuilder().append(payload)
					.append(path).toString();
		} else {
			this.signedText = path;
		}
	}

	/**
	 * 署名を計算する
	 * */
	private String computeSignature() throws InvalidKeyException, NoSuchAlgorithmException {
		// The nonce is set here, so build() can read it only after this method runs.
		this.nonce = generateNonce();
		return HmacSigner.sign(secret, signedText, nonce);
	}

	private String generateNonce() {
		// A UUID without its dashes is 32 hex characters.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	public String build() throws InvalidKeyException, NoSuchAlgorithmException {
		// Java evaluates the appends left to right, so the nonce field is read after
		// computeSignature sets it. The token is the signature followed by the 32-character nonce,
		// and 96 is only the initial buffer capacity.
		return new StringBuffer(96).append(computeSignature()).append(nonce)
				.toString();
	}
}
