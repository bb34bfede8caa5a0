/*
 * Parses one product from JSON and turns its parameters into the query string sent for it.
 * buildCipheredString walks the parameters in order, skips those of type "info", stores values
 * flagged for caching in ServicesSettings, and replaces each value that names a cipherKeyId with
 * the output of encryptWithKey. encryptWithKey looks up the Base64 public key held in AppConfig
 * under that id, reads it as a SubjectPublicKeyInfo, builds key parameters for the algorithm it
 * recognises, and encrypts with PKCS#1-padded RSA. Any failure there comes back as null, which
 * buildCipheredString turns into an AppException.
 */
package unnamed;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.pkcs.DHParameter;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.teletrust.TeleTrusTNamedCurves;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.asn1.x9.X962NamedCurves;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ECPoint;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DHPublicKeyParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ElGamalParameters;
import org.bouncycastle.crypto.params.ElGamalPublicKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.internal.asn1.oiw.ElGamalParameter;
import org.bouncycastle.internal.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.util.encoders.Base64;

import sky.AppConfig;
import sky.AppException;
import sky.ServicesSettings;

/**
 * This class describes a product with its code, price, description
 * and parameters.
*/

public final class ProductInfo {

    /** 
     * Array containing product parameters.
     */
    public ProductParameter[] parameters;
    /** 
     * Product code.
     */
    private String productCode;
    /** 
     * Product price.
     */
    public Integer price;
    /** 
     * Product description.
     */
    public String description;
    /** 
     * Whether the product is information only.
     */
    public boolean infoProduct;

    /**
     * Constructs a ProductInfo object.
     * @param json the JSON Object representing the product info
     */
    public ProductInfo(JsonObject json) throws JsonException {
        // Only productCode is read unconditionally. Description, price and parameters are read
        // only when their keys exist; description and price otherwise stay null.
        this.productCode = json.getString("productCode");
        if (json.has("description")) {
            this.description = json.getString("description");
        }
        if (json.has("price")) {
            // Boxing lets callers tell a missing price, left null, from a price of zero.
            this.price = new Integer(json.getInt("price"));
        }
        // After this if/else parameters is never null, which buildCipheredString relies on when it
        // reads parameters.length.
        if (json.has("parameters")) {
            this.parameters = ProductParameter.parseList(json.getJsonArray("parameters"));
        } else {
            // A product without the key has no parameters.
            this.parameters = new ProductParameter[0];
        }
        // A missing "isInfoProduct" key counts as false.
        this.infoProduct = json.optBoolean("isInfoProduct", false);
    }

    /**
     * Creates an array of Product Info objects from JSON Array.
     * @param array the JSON Array containing products info
     * @return the created array of Product Info objects
     */
    public static ProductInfo[] parseList(JsonArray array) throws JsonException {
        // The result has one entry per array element in the same order; an empty array gives an
        // empty result, and the first element that fails to parse stops the loop with its
        // JsonException.
        ProductInfo[] list = new ProductInfo[array.length()];
        for (int i = 0; i < array.length(); i++) {
            list[i] = new ProductInfo(array.getJsonObject(i));
        }
        return list;
    }
    
    /**
     * Returns a query string. Stores cached field values in Service Settings
     * and encrypts all fields that need to be encrypted.
     * @return query string
     * @throws sky.AppException 
     */
    public final String buildCipheredString() throws AppException {
        // The query starts with the product code; each non-info parameter adds a space, its
        // prefixCode and its value. For code "P1" with parameters prefixed "A" and "B" holding
        // "12" and "x", the result is "P1 A12 Bx".
        String query = new String(this.productCode);
        for (int i = 0; i < this.parameters.length; i++) {
            // Info parameters add nothing to the query and are never cached or ciphered.
            if ("info".equals(this.parameters[i].type)) {
                continue;
            }
            // Each non-info parameter must have a currentValue here, because new String(null)
            // throws NullPointerException.
            String currentValue = new String(this.parameters[i].currentValue);
            // Caching happens before ciphering, so ServicesSettings receives the plain value under
            // the parameter's prefixCode, not the ciphertext.
            if (this.parameters[i].cache) {
                ServicesSettings.setCachedFieldValue(this.parameters[i].prefixCode, currentValue);
            }
            if (this.parameters[i].cipherKeyId != null) {
                new StringBuffer("Must cipher field ")
                        .append(this.parameters[i].displayName)
                        .append(" with key ").append(this.parameters[i].cipherKeyId)
                        .toString();
                Progress.step();
                String cipheredValue = encryptWithKey(currentValue, this.parameters[i].cipherKeyId);
                // Null is the only failure signal from encryptWithKey, whatever went wrong; it
                // becomes an "errorUnexpected" AppException and no query is returned.
                if (cipheredValue == null) {
                    throw new AppException("errorUnexpected", true, "Encrypt:01");
                }
                currentValue = cipheredValue;
            }
            // prefixCode defaults to an empty string in ProductParameter, so for such a parameter
            // the value follows the space directly.
            query = new StringBuffer().append(query).append(" ").append(this.parameters[i].prefixCode)
                    .append(currentValue).toString();
        }
        return query;
    }
    
    /**
     * Encrypts value with a key. Returns Base64 encoded ciphertext or NULL on
     * failure.
     * @param value
     * @param cipherKeyId
     * @return a Base64 encoded ciphertext or NULL if failed
     */
    private static String encryptWithKey(String value, String cipherKeyId) {
        byte[] cipherText = null;
        RSAKeyParameters keyParams = null;
        try {
            AppConfig session = AppConfig.getInstance();
            // Any failure in this block, whether in the key lookup, the Base64 decoding or the
            // ASN.1 parsing, lands in the catch below and makes the method return null.
            String keyString = session.getServiceKey(cipherKeyId).publicKey;
            byte[] publicKeyBlob = Base64.decode(keyString);
            SubjectPublicKeyInfo keyInfo = null;
            // The decoded blob is either already a SubjectPublicKeyInfo or a sequence to wrap. Anything else
            // throws, and the catch below turns that into null.
            ASN1Primitive object = new ASN1InputStream(publicKeyBlob).readObject();
            if ((Object) object instanceof SubjectPublicKeyInfo) {
                keyInfo = (SubjectPublicKeyInfo) (Object) object;
            } else if (object instanceof ASN1Sequence) {
                keyInfo = new SubjectPublicKeyInfo((ASN1Sequence) object);
            } else {
                throw new IllegalArgumentException(new StringBuffer(
                        "unknown object in factory: ").append(
                        object.getClass().getName()).toString());
            }
            AsymmetricKeyParameter key = null;
            // Each branch below maps one family of algorithm identifiers to key parameters; only
            // an RSA result is used further down.
            AlgorithmIdentifier keyAlg = keyInfo.getAlgorithm();
            if (keyAlg.getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption) || keyAlg.getAlgorithm().equals(
                    X509ObjectIdentifiers.id_ea_rsa)) {
                // For RSA the key bit string holds an RSAPublicKey sequence with the modulus and
                // the public exponent.
                RSAPublicKey params = RSAPublicKey.getInstance(
                        (ASN1Sequence) keyInfo.parsePublicKey());
                key = new RSAKeyParameters(false, params.getModulus(), params.
                        getPublicExponent());
            } else if (keyAlg.getAlgorithm().equals(PKCSObjectIdentifiers.dhKeyAgreement) || keyAlg.getAlgorithm().
                    equals(X9ObjectIdentifiers.dhpublicnumber)) {
                // Diffie-Hellman keys take P, G and an optional L from the algorithm parameters
                // and Y from the key bit string.
                DHParameter params = DHParameter.getInstance((ASN1Sequence) keyInfo.
                        getAlgorithm().getParameters());
                ASN1Integer asnY = (ASN1Integer) keyInfo.parsePublicKey();
                BigInteger asnL = params.getL();
                // Without L the private value length passed to DHParameters stays 0.
                int bitLength = 0;
                if (asnL == null) {
                } else {
                    bitLength = asnL.intValue();
                }
                DHParameters dhparams = new DHParameters(params.getP(), params.getG(), null,
                        bitLength);
                key = new DHPublicKeyParameters(asnY.getValue(), dhparams);
            } else if (keyAlg.getAlgorithm().equals(OIWObjectIdentifiers.elGamalAlgorithm)) {
                // ElGamal takes P and G from the algorithm parameters and Y from the key bit
                // string.
                ElGamalParameter params = ElGamalParameter.getInstance(
                        (ASN1Sequence) keyInfo.getAlgorithm().getParameters());
                ASN1Integer asnY = (ASN1Integer) keyInfo.parsePublicKey();
                key = new ElGamalPublicKeyParameters(asnY.
                        getValue(), new ElGamalParameters(params.getP(), params
                        .getG()));
            } else if (keyAlg.getAlgorithm().equals(X9ObjectIdentifiers.id_dsa) || keyAlg.getAlgorithm().
                    equals(OIWObjectIdentifiers.dsaWithSHA1)) {
                ASN1Integer asnY = (ASN1Integer) keyInfo.parsePublicKey();
                DSAParameters dsaParams = null;
                // DSA domain parameters are optional; when they are absent dsaParams stays null
                // and the key carries only Y.
                ASN1Encodable algParams = keyInfo.getAlgorithm().getParameters();
                if (algParams != null) {
                    ASN1Primitive next = algParams.toASN1Primitive();
                    DSAParameter dsaParmsSet = null;
                    if (next == null || (Object) next instanceof DSAParameter) {
                        dsaParmsSet = (DSAParameter) (Object) next;
                    } else if (next instanceof ASN1Sequence) {
                        dsaParmsSet = DSAParameter.getInstance((ASN1Sequence) next);
                    } else {
                        throw new IllegalArgumentException(
                            new StringBuffer("Invalid DSAParameter: ").append(
                            next.getClass().getName()).toString());
                    }
                    dsaParams = new DSAParameters(dsaParmsSet.getP(),
                            dsaParmsSet.getQ(), dsaParmsSet.getG());
                }
                key = new DSAPublicKeyParameters(asnY.getValue(), dsaParams);
            } else if (keyAlg.getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)) {
                X962Parameters params = X962Parameters.getInstance((ASN1Primitive) keyInfo.
                        getAlgorithm().getParameters());

                ECDomainParameters ecParams;
                if (params.isNamedCurve()) {
                    X9ECParameters ecCurve;
                    // The curve OID is tried against the X9.62, SEC, NIST and TeleTrusT tables in
                    // that order and the first match wins; an OID found in none of them leaves
                    // ecCurve null, so the next statement throws and the method returns null.
                    ASN1ObjectIdentifier name = (ASN1ObjectIdentifier) params.getParameters();
                    if ((ecCurve = X962NamedCurves.getByOID(name)) == null) {
                        if ((ecCurve = SECNamedCurves.getByOID(name)) == null) {
                            if ((ecCurve = NISTNamedCurves.getByOID(name)) == null) {
                                ecCurve = TeleTrusTNamedCurves.getByOID(name);
                            }
                        }
                    }
                    ecParams = new ECDomainParameters(ecCurve.getCurve(),
                            ecCurve.getG(), ecCurve.getN(),
                            ecCurve.getH(), ecCurve.getSeed());
                } else {
                    // Explicit curve parameters are read from the sequence itself instead of from
                    // a named-curve table.
                    X9ECParameters ecCurve = X9ECParameters.getInstance((ASN1Sequence) params.
                            getParameters());
                    ecParams = new ECDomainParameters(ecCurve.getCurve(),
                            ecCurve.getG(), ecCurve.getN(),
                            ecCurve.getH(), ecCurve.getSeed());
                }

                ASN1BitString octets = keyInfo.getPublicKeyData();
                byte[] os = octets.getOctets();

                // The public point is decoded on the chosen curve from the raw octets of the key
                // bit string.
                X9ECPoint decoded = new X9ECPoint(ecParams.getCurve(),
                        new DEROctetString(os));
                key = new ECPublicKeyParameters(decoded.getPoint(),
                        ecParams);
            } else {
                // An unrecognised algorithm throws here and is caught, so the method returns null.
                throw new RuntimeException(
                        "algorithm identifier in key not recognised");
            }
            // Only keys of type RSAKeyParameters get past this cast. Any other type throws
            // ClassCastException, which is caught below, so the method returns null.
            RSAKeyParameters tmp = (RSAKeyParameters) key;
            // Only the modulus and exponent are copied into a new key, and the false argument
            // marks it as a public key.
            keyParams = new RSAKeyParameters(false, tmp.getModulus(), tmp.getExponent());
            Progress.step();
        } catch (Throwable t) {
            return null;
        }
        try {
            AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSAEngine());
            // The true argument selects encryption with the public key.
            cipher.init(true, keyParams);
            // The whole value is ciphered as its UTF-8 bytes in a single processBlock call.
            byte[] input = value.getBytes("UTF-8");
            // PKCS#1 v1.5 padding limits the input to the modulus length in bytes minus 11, so a
            // 2048-bit key takes at most 256 - 11 = 245 bytes; a longer value throws and the
            // method returns null.
            cipherText = cipher.processBlock(input, 0, input.length);
            // Base64 output is ASCII, so decoding it as UTF-8 gives the same characters.
            cipherText = Base64.encode(cipherText);
            value = new String(cipherText, "UTF-8");
            return value;
        } catch (Throwable t) {
        }
        // Reached only when ciphering or encoding threw.
        return null;
    }
}
