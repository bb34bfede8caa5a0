package unnamed;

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
        // only when their keys exist, and otherwise stay null.
        this.productCode = json.getString("productCode");
        if (json.has("description")) {
            this.description = json.getString("description");
        }
        if (json.has("price")) {
            // Price stays null when the key is absent, so callers must tell null apart from zero.
            this.price = new Integer(json.getInt("price"));
        }
        if (json.has("parameters")) {
            // Parameters stay null when the key is absent. buildCipheredString reads
            // parameters.length, so it needs this key to have been present.
            this.parameters = ProductParameter.parseList(json.getJsonArray("parameters"));
        }
        // A missing key means the product is not info-only.
        this.infoProduct = json.optBoolean("isInfoProduct", false);
    }

    /**
     * Creates an array of Product Info objects from JSON Array.
     * @param array the JSON Array containing products info
     * @return the created array of Product Info objects
     */
    public static ProductInfo[] parseList(JsonArray array) throws JsonException {
        // The result keeps the input order and length, and an empty array gives an empty array.
        // One malformed element fails the whole list.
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
        // The query starts with the product code. Each non-info parameter is then appended in
        // order as a space, its prefix code and its value. For example, code "P1" with prefixes
        // "A" and "B" and values "12" and "x" gives "P1 A12 Bx".
        String query = new String(this.productCode);
        for (int i = 0; i < this.parameters.length; i++) {
            // Info parameters carry no value, so they are left out of both the cache and the
            // query.
            if ("info".equals(this.parameters[i].type)) {
                continue;
            }
            String currentValue = new String(this.parameters[i].currentValue);
            // The plain value is cached before any ciphering, so the cache holds the value as
            // entered.
            if (this.parameters[i].cache) {
                ServicesSettings.setCachedFieldValue(this.parameters[i].prefixCode, currentValue);
            }
            // Only parameters with a key id are ciphered. The Base64 ciphertext then takes the
            // place of the value in the query.
            if (this.parameters[i].cipherKeyId != null) {
                new StringBuffer("Must cipher field ")
                        .append(this.parameters[i].displayName)
                        .append(" with key ").append(this.parameters[i].cipherKeyId)
                        .toString();
                Progress.step();
                String cipheredValue = encryptWithKey(currentValue, this.parameters[i].cipherKeyId);
                // encryptWithKey reports every failure as null. That aborts the whole query with
                // code "Encrypt:01".
                if (cipheredValue == null) {
                    throw new AppException(cipheredValue, true, "Encrypt:01");
                }
                currentValue = cipheredValue;
            }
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
        // This works in two phases. First the stored public key for cipherKeyId is turned into key
        // parameters. Then the value is ciphered and Base64 encoded. Any Throwable in either phase
        // yields null instead of an exception.
        byte[] cipherText = null;
        RsaKeyParams keyParams = null;
        try {
            AppConfig session = AppConfig.getInstance();
            // The key is looked up by id in AppConfig, and its publicKey is Base64 text.
            String keyString = session.getServiceKey(cipherKeyId).publicKey;
            byte[] publicKeyBlob = Base64Codec.decode(keyString);
            KeyInfo keyInfo = null;
            // The decoded blob is either already a KeyInfo or a sequence to wrap. Anything else
            // throws, and the catch below turns that into null.
            AsnObject object = (AsnObject) new AsnReader(publicKeyBlob).readObject();
            if ((Object) object instanceof KeyInfo) {
                keyInfo = (KeyInfo) (Object) object;
            } else if (object instanceof Asn1Sequence) {
                keyInfo = new KeyInfo((Asn1Sequence) object);
            } else {
                throw new IllegalArgumentException(new StringBuffer(
                        "unknown object in factory: ").append(
                        object.getClass().getName()).toString());
            }
            AsymmetricKeyParams key = null;
            AlgorithmId keyAlg = keyInfo.getAlgorithm();
            // Each algorithm identifier leads to its own key parameter type. An unrecognised one
            // throws and so returns null.
            if (keyAlg.getOid().equals(RsaOids.FIRST) || keyAlg.getOid().equals(
                    RsaPssOids.FIRST)) {
                RsaPublicKeyData params = new RsaPublicKeyData(
                        (Asn1Sequence) keyInfo.getKeyData());
                key = new RsaKeyParams(false, params.getModulus(), params.
                        getExponent());
            } else if (keyAlg.getOid().equals(RsaOids.SECOND) || keyAlg.getOid().
                    equals(EcOids.FIRST)) {
                DhStructure params = new DhStructure((Asn1Sequence) keyInfo.
                        getAlgorithm().getParameters());
                AsnInteger asnY = (AsnInteger) keyInfo.getKeyData();
                AsnInt asnL = params.getL();
                int bitLength = 0;
                // Without L the bit length stays 0.
                if (asnL == null) {
                } else {
                    bitLength = asnL.getIntValue();
                }
                DhDomainParams dhparams = new DhDomainParams(params.getP(), params.getG(), null,
                        bitLength);
                key = new DhPublicKeyParams(asnY.getValue(), dhparams);
            } else if (keyAlg.getOid().equals(DsaOids.SECOND)) {
                DsaPublicKeyInfo params = new DsaPublicKeyInfo(
                        (Asn1Sequence) keyInfo.getAlgorithm().getParameters());
                AsnInteger asnY = (AsnInteger) keyInfo.getKeyData();
                key = new DsaPublicKeyParams(asnY.
                        getValue(), new DsaParameters(params.getP(), params
                        .getQ()));
            } else if (keyAlg.getOid().equals(EcOids.SECOND) || keyAlg.getOid().
                    equals(DsaOids.FIRST)) {
                AsnInteger asnY = (AsnInteger) keyInfo.getKeyData();
                DsaDomainParams dsaParams = null;
                AlgorithmParams algParams = keyInfo.getAlgorithm().getParameters();
                // Without algorithm parameters dsaParams stays null.
                if (algParams != null) {
                    AsnEncodable next = algParams.getValue();
                    DsaParameterSet dsaParmsSet = null;
                    if (next == null || (Object) next instanceof DsaParameterSet) {
                        dsaParmsSet = (DsaParameterSet) (Object) next;
                    } else if (next instanceof Asn1Sequence) {
                        dsaParmsSet = new DsaParameterSet((Asn1Sequence) next);
                    } else {
                        throw new IllegalArgumentException(
                            new StringBuffer("Invalid DSAParameter: ").append(
                            next.getClass().getName()).toString());
                    }
                    dsaParams = new DsaDomainParams(dsaParmsSet.getP(),
                            dsaParmsSet.getQ(), dsaParmsSet.getG());
                }
                key = new DsaPrivateKeyParams(asnY.getValue(), dsaParams);
            } else if (keyAlg.getOid().equals(EcOids.THIRD)) {
                EcParameters params = new EcParameters((AsnEncodable) keyInfo.
                        getAlgorithm().getParameters());

                EcDomain ecParams;
                if (params.isNamedCurve()) {
                    EcCurveParams ecCurve;
                    NamedCurveId name = (NamedCurveId) params.getCurveObject();
                    // Named curves are looked up in four registries in turn, and the first match
                    // wins.
                    if ((ecCurve = CurveRegistryA.lookup(name)) == null) {
                        if ((ecCurve = CurveRegistryB.lookup(name)) == null) {
                            if ((ecCurve = CurveRegistryC.lookup(name)) == null) {
                                ecCurve = CurveRegistryD.lookup(name);
                            }
                        }
                    }
                    ecParams = new EcDomain(ecCurve.getCurve(), ecCurve.getSeedValue(),
                            ecCurve.getBaseValue(), ecCurve.getOrderValue(),
                            ecCurve.getCofactorValue());
                } else {
                    EcCurveParams ecCurve = new EcCurveParams((Asn1Sequence) params.
                            getCurveObject());
                    ecParams = new EcDomain(ecCurve.getCurve(), ecCurve.getSeedValue(),
                            ecCurve.getBaseValue(), ecCurve.getOrderValue(),
                            ecCurve.getCofactorValue());
                }

                PrivateKeyOctets octets = keyInfo.getPrivateKey();
                byte[] os = octets.getOctets();

                EcPrivateKeyParams decoded = new EcPrivateKeyParams(ecParams.getCurve(),
                        new PrivateKeyData(os));
                EcKeyParams keyPrams = new EcKeyParams(decoded.getValue(),
                        ecParams);
                key = keyPrams;
            } else {
                throw new RuntimeException(
                        "algorithm identifier in key not recognised");
            }
            // Only keys of type RsaKeyParams get past this cast. Any other type throws
            // ClassCastException, which is caught below, so the method returns null.
            RsaKeyParams tmp = (RsaKeyParams) key;
            // The key is rebuilt from modulus and exponent, with the same false flag used in the
            // RSA branch.
            keyParams = new RsaKeyParams(false, tmp.getModulus(), tmp.getExponent());
            Progress.step();
        } catch (Throwable t) {
            return null;
        }
        try {
            AsymmetricCipher cipher = new RsaCipherEngine(new PkcsPaddingScheme());
            cipher.init(true, keyParams);
            // The whole value is ciphered as its UTF-8 bytes in a single process call.
            byte[] input = value.getBytes("UTF-8");
            cipherText = cipher.process(input, 0, input.length);
            // The Base64 output is turned back into a String as UTF-8.
            cipherText = Base64Codec.encode(cipherText);
            value = new String(cipherText, "UTF-8");
            return value;
        } catch (Throwable t) {
        }
        return null;
    }
}
