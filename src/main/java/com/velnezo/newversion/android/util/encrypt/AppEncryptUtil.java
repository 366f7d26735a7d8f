/*
 * Wraps DESCoder, RSACoder, Base64Coder and MD5Coder into the app's transfer encodings. Three
 * schemes appear. The first is a fixed-key DES layer, optionally over RSA, that is Base64-encoded.
 * The second pairs a Base64 payload with an MD5 check code in a JSON map and DES-encrypts it with
 * a caller key. The third derives hex keys with createFinalDesKey and createFinalSignKey, then
 * wraps a Base64 payload and its MD5 signature in an EncryptDTO that is DES-encrypted and
 * Base64-encoded. Each decoder must use the same keys and field layout as its encoder, because
 * every check recomputes the MD5 over them.
 */
package com.velnezo.newversion.android.util.encrypt;

import com.alibaba.fastjson.JSON;
import com.velnezo.newversion.android.config.AppConfig;
import com.velnezo.newversion.app.util.HexUtil;
import com.velnezo.newversion.entity.EncryptDTO;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppEncryptUtil {
	
	/**
	 * 生成DES密钥
	 * @return
	 * @throws Exception
	 */
	public static byte[] getPublicDesCipherCode() throws Exception {
		return DESCoder.initkey();
	}
	
	/**
	 * RSA 初始化密钥对
	 * @return Map 密钥对
	 */
	public static Map<String,Object> initRSAKey() throws Exception {
		Map<String,Object> map = RSACoder.genKeyPair();
		return map;
	}
	
	/**
	 * 获取RSA公钥
	 * @param keyMap
	 * @return: 
	 */
	public static String getRSAPublicKey(Map<String,Object> keyMap) throws Exception {
		String publicKey = RSACoder.getPublicKey(keyMap);
		return publicKey;
	}
	
	/**
	 * 获取RSA私钥
	 * @param keyMap
	 * @return: 
	 */
	public static String getRSAPrivateKey(Map<String,Object> keyMap) throws Exception {
		String privateKey = RSACoder.getPrivateKey(keyMap);
		return privateKey;
	}
	
	/**
	 * 公钥加密
	 * @param inputStr
	 * @param publicKey
	 * @return
	 */
	public static byte[] encryptDataByRSAPublicKey(String inputStr,String publicKey)
			throws Exception {
		byte[] source = inputStr.getBytes(AppConfig.CHARSET_UTF_8);
		byte[] cipherData = RSACoder.encryptByPublicKey(source, publicKey);
		return cipherData;
	}
	
	/**
	 * 私钥解密
	 * @param result
	 * @param privateKey
	 * @return
	 */
	public static byte[] decryptDataByRSAPrivateKey(String result,String privateKey)
			throws Exception {
		// The input is Base64 text and is decoded to raw cipher bytes before RSA decryption.
		byte[] sourceDataDecoder = Base64Coder.decode(result) ;
		
		byte[] targetBytes = RSACoder.decryptByPrivateKey(sourceDataDecoder, privateKey);
		
		return targetBytes;
	}
	
	/**
	 * 私钥解密
	 * @param result
	 * @param privateKey
	 * @return
	 */
	public static byte[] decryptDataByRSAPrivateKey(byte[] result,String privateKey)
			throws Exception {
		byte[] targetBytes = RSACoder.decryptByPrivateKey(result, privateKey);
		
		return targetBytes;
	}
	
	/**
	 * des加密
	 * @param data
	 * @param desKey
	 * @return
	 */
	protected static byte[] encryptDataByDESKey(String data,String desKey) throws Exception{
		byte[] source = data.getBytes(AppConfig.CHARSET_UTF_8);
		// The DES key here is the UTF-8 bytes of the key string. The session scheme at 619 instead
		// hex-decodes its key, so the same string gives different keys in the two paths.
		byte[] cipherData = DESCoder.encrypt(source, desKey.getBytes(AppConfig.CHARSET_UTF_8));
		return cipherData;
	}
	
	protected static byte[] encryptDataByDESKey(byte[] data,String desKey) throws Exception{
		byte[] cipherData = DESCoder.encrypt(data, desKey.getBytes(AppConfig.CHARSET_UTF_8));
		return cipherData;
	}
	
	/**
	 * des解密
	 * @param data
	 * @param desKey
	 * @return
	 */
	protected static byte[] decryptDataByDESKey(String data,String desKey) throws Exception{
		// The string's UTF-8 bytes are taken as ciphertext, so this overload expects raw cipher
		// text rather than Base64. Base64 input goes through the byte[] overload after decoding,
		// as 511 does.
		byte[] targetBytes = DESCoder.decrypt(data.getBytes(AppConfig.CHARSET_UTF_8), desKey.getBytes(AppConfig.CHARSET_UTF_8));
		return targetBytes;
	}
	
	protected static byte[] decryptDataByDESKey(byte[] data,String desKey) throws Exception{
		byte[] targetBytes = DESCoder.decrypt(data, desKey.getBytes(AppConfig.CHARSET_UTF_8));
		return targetBytes;
	}
	
	/**
	 * base64编码
	 * @param data
	 * @return
	 */
	public static String getEncryptResultByBase64(byte[] data) throws Exception{
		String resultStr = Base64Coder.encode(data);
		return resultStr;
	}
	
	/**
	 * base64解码
	 * @param data
	 * @return
	 */
	public static byte[] getDecryptResultByBase64(String data) throws Exception{
		return Base64Coder.decode(data);
	}
	
	/**
	 * 数据通过DES密钥加密
	 * @param data
	 * @return
	 */
	public static byte[] getEncryptDataByDESPublicKey(String data) throws Exception{
		// The key is read from AppConfig.DES_PUBLIC_KEY at call time, not captured once.
		return encryptDataByDESKey(data, AppConfig.DES_PUBLIC_KEY);
	}
	
	/**
	 * 数据通过DES密钥加密
	 * @param data
	 * @return
	 */
	public static byte[] getEncryptDataByDESPublicKey(byte[] data) throws Exception{
		return encryptDataByDESKey(data, AppConfig.DES_PUBLIC_KEY);
	}
	
	/**
	 * 数据通过DES密钥解密
	 * @param data
	 * @return
	 */
	public static byte[] getDecryptDataByDESPublicKey(byte[] data)  throws Exception{
		return decryptDataByDESKey(data, AppConfig.DES_PUBLIC_KEY);
	}
	
	/**
	 * 数据通过DES私钥加密
	 * @param data
	 * @param desPrivateKey
	 * @return
	 */
	public static byte[] getEncryptDataByDESPrivateKey(String data,String desPrivateKey)  throws Exception{
		return encryptDataByDESKey(data, desPrivateKey);
	}
	
	/**
	 * 数据通过DES私钥解密
	 * @param data
	 * @param desPrivateKey
	 * @return
	 */
	public static byte[] getDecryptDataByDESPrivateKey(String data,String desPrivateKey)  throws Exception{
		return decryptDataByDESKey(data, desPrivateKey);
	}
	
	/**
	 * 数据通过DES私钥解密
	 * @param data
	 * @param desPrivateKey
	 * @return
	 */
	public static byte[] getDecryptDataByDESPrivateKey(byte[] data,String desPrivateKey)  throws Exception{
		return decryptDataByDESKey(data, desPrivateKey);
	}
	
	/**
	 * 数据通过DES公钥加密后，然后进行BASE64编码
	 * @param resourceString
	 * @return
	 */
	public static String getTransferEncryptResultByDESPublicKey(String resourceString) throws Exception{
		// Base64 follows DES so the binary cipher can travel as text; 423 decodes and then
		// decrypts, undoing these steps in reverse.
		return getEncryptResultByBase64(getEncryptDataByDESPublicKey(resourceString));
	}
	
	/**
	 * 数据进行BASE64解码后，然后通过DES公钥解密
	 * @param resourceString
	 * @return
	 */
	public static String getTransferDecryptResultByDESPublicKey(String resourceString) throws Exception{
		return new String(getDecryptDataByDESPublicKey(getDecryptResultByBase64(resourceString)));
	}
	
	/**
	 * 数据通过RSA公钥加密后再经过DES公钥加密，然后进行BASE64编码
	 * @param resourceString
	 * @param rsaPublicKey
	 * @return
	 */
	public static String getTransferEncryptResultByRSAPublicKeyAndDESPublicKey(String resourceString,String rsaPublicKey) throws Exception{
		// RSA is applied first, then DES over the RSA bytes, then Base64. 444 reverses this:
		// Base64 decode, DES decrypt, RSA decrypt.
		return getEncryptResultByBase64(getEncryptDataByDESPublicKey(encryptDataByRSAPublicKey(resourceString, rsaPublicKey)));
	}
	
	
	/**
	 * base64解码后再经过DES公钥解密，然后RSA私钥解密
	 * @param resourceString
	 * @param rsaPrivateKey
	 * @return
	 */
	public static String getTransferDecryptResultByDESPublicKeyAndRSAPrivateKey(String resourceString,String rsaPrivateKey) throws Exception{
		return new String(decryptDataByRSAPrivateKey(getDecryptDataByDESPublicKey(getDecryptResultByBase64(resourceString)),rsaPrivateKey));
	}
	
	/**
	 * 根据原始数据生成校验码
	 * @param resourceString
	 * @param dataValidateKey
	 * @return
	 * @throws Exception
	 */
	public static String genDataValidateCode(String resourceString,String dataValidateKey) throws Exception{
		// LinkedHashMap keeps insertion order, so the JSON always lists the validate key before
		// the source data. The check code depends on this exact string on both sides.
		Map<String,String> map = new LinkedHashMap<String,String>();
		map.put(AppConfig.KEY_TRANSFER_VALIDATE_DATA, dataValidateKey);
		map.put(AppConfig.KEY_SOURCE_DATA, resourceString);
		
		String dataValidateMapStr = JSON.toJSONString(map);
		// The code is the MD5 of that JSON. The shared dataValidateKey therefore enters the hash
		// without being sent.
		return MD5Coder.md5(dataValidateMapStr);
	}
	
	/**
	 * 根据元素集合生成字符串
	 * @param map
	 * @return
	 */
	public static String genMapToStr( Map<String,String> map){
		String result = null;
		// A null map gives null. A missing entry appends the text "null" in its slot.
		if(map != null){
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("{"+AppConfig.KEY_TRANSFER_VALIDATE_DATA+":").append(map.get(AppConfig.KEY_TRANSFER_VALIDATE_DATA))
			.append(","+AppConfig.KEY_SOURCE_DATA+":").append(map.get(AppConfig.KEY_SOURCE_DATA));
			
			result = strBuf.toString();
		}
		
		return result;
	}
	
	/**
	 * 作用同getTransferEncryptResultByDESPublicKey,但是在处理过程中加入了校验数据，以此进行完整性校验
	 * @param resourceString
	 * @param dataDESPrivateKey
	 * @param dataValidateKey
	 * @return
	 */
	public static String getTransferEncryptResultByDESPrivateKey(String resourceString,String dataDESPrivateKey,String dataValidateKey) throws Exception{
		// The source is Base64-encoded first, and the check code covers that Base64 text. That is
		// the same text the decoder recomputes over at 530.
		String base64ResourceString = Base64Coder.encode(resourceString.getBytes(AppConfig.CHARSET_UTF_8));
		String realDataValidateKey = genDataValidateCode(base64ResourceString, dataValidateKey);
		Map<String,String> data = new LinkedHashMap<String,String>();
		data.put(AppConfig.KEY_TRANSFER_VALIDATE_DATA, realDataValidateKey);
		data.put(AppConfig.KEY_SOURCE_DATA, base64ResourceString);
		
		String dataMapStr = JSON.toJSONString(data);
		
		// The final form is Base64 of DES over the JSON map, using the caller's key.
		return Base64Coder.encode(getEncryptDataByDESPrivateKey(dataMapStr, dataDESPrivateKey));
	}
	
	/**
	 * 作用同getTransferDecryptResultByDESPublicKey,但是在处理过程中加入了校验数据，以此进行完整性校验
	 * 解密失败返回-1，解析失败返回-2，处理异常返回-3，校验失败返回-4
	 * @param resourceString
	 * @param dataDESPrivateKey
	 * @param dataValidateKey
	 * @return
	 */
	public static Object getTransferDecryptResultByDESPrivateKey(String resourceString,String dataDESPrivateKey,String dataValidateKey){
		// Returns either the decoded String or an Integer code, so callers must test the type
		// before using the result.
		String dataSource = null;
		try {
			dataSource = new String(getDecryptDataByDESPrivateKey(Base64Coder.decode(resourceString), dataDESPrivateKey));
		} catch (Exception e) {
			e.printStackTrace();
			// -1 covers both bad Base64 and a DES failure such as a wrong key.
			return -1;
		}
		
		Map dataMap = null;
		
		try {
			dataMap = JSON.parseObject(dataSource,Map.class);
		} catch (Exception e) {
			e.printStackTrace();
			// -2 means the decrypted text could not be parsed into a map.
			return -2;
		}
		
		String resultData = null;
		try {
			String receiveDataValidateCode = (String) dataMap.get(AppConfig.KEY_TRANSFER_VALIDATE_DATA);
			// A missing source entry throws NullPointerException here, and a non-String code
			// throws ClassCastException at 528. Both end as -3.
			String receiveSourceData = dataMap.get(AppConfig.KEY_SOURCE_DATA).toString();
			String realCode = genDataValidateCode(receiveSourceData,dataValidateKey);
			
			if(!receiveDataValidateCode.equals(realCode)){
				// -4 means the recomputed code differs, for example when dataValidateKey is not
				// the one the encoder used.
				return -4;
			}else{
				resultData = new String(Base64Coder.decode(receiveSourceData),"UTF-8");
				return resultData;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return -3;
		}
		
		
	}
	
	/**
	 * 结合服务器秘钥生成最终密钥
	 * @param transCodeKey
	 * @param serverDesKey
	 * @return
	 */
	public static String createFinalDesKey(String transCodeKey,String serverDesKey) throws Exception{
		// Both strings need at least 16 characters. Characters 0 to 7 of one are XORed with
		// characters 8 to 15 of the other, each way, and the two results are XORed again. For
		// ASCII input that gives 8 bytes, or 16 hex characters.
		byte[] finalDes1Byte = xor(transCodeKey.substring(0,8).getBytes(),serverDesKey.substring(8, 16).getBytes());
		
		byte[] finalDes2Byte = xor(transCodeKey.substring(8, 16).getBytes(),serverDesKey.substring(0,8).getBytes());

		byte[] finalDesByte = xor(finalDes1Byte,finalDes2Byte);

		String finalDesKey = HexUtil.byteToHexString(finalDesByte);
		
		return finalDesKey;
	}
	
	
	/**
	 * 结合服务器秘钥生成最终签名密钥
	 * @param transCodeKey
	 * @param serverSignKey
	 * @return
	 */
	public static String createFinalSignKey(String transCodeKey,String serverSignKey) throws Exception{
		// Same pattern on 32-character strings with 16-character halves, giving 16 bytes, or 32
		// hex characters.
		byte[] finalSign1Byte = xor(transCodeKey.substring(0,16).getBytes(),serverSignKey.substring(16,32).getBytes());
		
		byte[] finalSign2Byte = xor(transCodeKey.substring(16,32).getBytes(),serverSignKey.substring(0,16).getBytes());

		byte[] finalSignByte = xor(finalSign1Byte,finalSign2Byte);
		String finalSignKey = HexUtil.byteToHexString(finalSignByte);
		
		return finalSignKey;
	}
	
	/**
	 * 异或
	 * @param param1
	 * @param param2
	 * @return
	 */
	private static byte[] xor(byte[] param1,byte[] param2){
		// Output length follows param1, so a shorter param2 throws ArrayIndexOutOfBoundsException.
		// Example: 0x31 ^ 0x41 = 0x70.
		byte[] param3 = new byte[param1.length];
		for(int i=0; i<param3.length; i++){
			param3[i] = (byte)(param1[i] ^ param2[i]);
				
		}
		return param3;
	}
	
	/**
	 * 
	 * jsonData: 原始json数据信息
	 * rsaPublicKey: RSA公钥
	 */
	public static String encryptByRSAPublicKey( String jsonData, String rsaPublicKey ) throws Exception{
		Base64Coder.encode(jsonData.getBytes());
		
		// RSA runs over the default-charset bytes of jsonData, and the cipher bytes are returned
		// Base64-encoded.
		byte[] rsaData = RSACoder.encryptByPublicKey(jsonData.getBytes(), rsaPublicKey);
		return Base64Coder.encode(rsaData);
	}
	
	/**
	 *  请求数据解密: 请求数据解密的接口级别
	 *  data：      request发送的请求参数
	 *  finalDesKey: 加解密的key
	 *  
	 *  return sign||data
	 */
	public static EncryptDTO decryptRequestData(String data, String finalDesKey) throws Exception{
		byte[] des_data = Base64Coder.decode(data); //base64解码
		// The hex key is decoded first, so a 16-character key from createFinalDesKey becomes 8 key
		// bytes.
		byte[] jsonBase64Data = DESCoder.decrypt(des_data, HexUtil.hexStringToByte(finalDesKey));//des的密钥需要转换字节
		// The decrypted JSON must map onto EncryptDTO's data and sign fields; absent fields stay
		// null.
		EncryptDTO encrypt_dto = JSON.parseObject(new String(jsonBase64Data), EncryptDTO.class);
		
		return encrypt_dto;
	}
	
	/**
	 * 拿到请求参数,开始解密,采用请求解密
	 * 第一步base64解码  des密钥解密
	 * 第二步校验签名是否正确 md5算法
	 * 第三步 返回base64解码后的data数据
	 * return 解码后的data数据，签名校验失败返回空串
	 */
	public static String decryptResponseData(String data, String finalDesKey, String finalSignKey) throws Exception{
		
		EncryptDTO encrypt_dto = decryptRequestData(data, finalDesKey);
		boolean bool = validateSign(encrypt_dto, finalSignKey);
		// Data is released only when the sign matches. A mismatch returns "", which looks the same
		// as an empty payload.
		if(bool){
			return new String(Base64Coder.decode(encrypt_dto.getData()), AppConfig.CHARSET_UTF_8);	
		}
		
		return "";
	}
	
	/**
	 * 将返回的参数base64编码并MD5签名后，采用DES加密
	 * @param data 原始数据
	 * @return DES加密后的base64数据
	 */
	public static String encryptResponseData(String data, String finalDesKey, String finalSignKey) throws Exception{
		
		// The payload and JSON use the platform default charset here, while encryptRequestData
		// uses UTF-8. With a non-UTF-8 default, non-ASCII text encodes differently.
		String base64data = Base64Coder.encode(data.getBytes()); //base64
		String sign = createSign(base64data, finalSignKey);
		EncryptDTO encrypt_dto = new EncryptDTO();
		encrypt_dto.setData(base64data);
		encrypt_dto.setSign(sign);
		
		byte[] des_data = DESCoder.encrypt(JSON.toJSONString(encrypt_dto).getBytes(), HexUtil.hexStringToByte(finalDesKey));
		return Base64Coder.encode(des_data);
		
	}
	
	/**
	 * 将封装sign和data的请求数据采用des加密
	 * @param data
	 * @param finalDesKey
	 * @param finalSignKey
	 * @return
	 * @throws Exception
	 */
	public static String encryptRequestData(String data, String finalDesKey, String finalSignKey) throws Exception{
		
		String base64data = Base64Coder.encode(data.getBytes(AppConfig.CHARSET_UTF_8)); //base64
		// The sign covers the Base64 text rather than the raw data. validateSign recomputes it
		// from the DTO's data field, so the request and response sides agree.
		String sign = createSign(base64data, finalSignKey);
		EncryptDTO encrypt_dto = new EncryptDTO();
		encrypt_dto.setData(base64data);
		encrypt_dto.setSign(sign);
		
		byte[] des_data = DESCoder.encrypt(JSON.toJSONString(encrypt_dto).getBytes(AppConfig.CHARSET_UTF_8), HexUtil.hexStringToByte(finalDesKey));
		return Base64Coder.encode(des_data);
		
	}
	
	/**
	 * 校验sign是否正确,采用md5校验
	 * @param encrypt_dto
	 * @param finalSignKey
	 * @return
	 */
	public static boolean validateSign( EncryptDTO encrypt_dto,String finalSignKey) throws Exception{
		
		// This is the same formula as createSign: MD5 of the sign key followed directly by the
		// Base64 data, with no separator.
		String sign = MD5Coder.md5(finalSignKey+encrypt_dto.getData());
		
		// A null sign in the DTO compares unequal and returns false.
		return sign.equals(encrypt_dto.getSign());//返回校验值
	}
	
	/**
	 *  生成签名： 生成应答数据过程中计算校验
	 * @param base64data
	 * @param finalSignKey
	 * @return
	 * @throws Exception
	 */
	public static String createSign(String base64data,String finalSignKey) throws Exception{
		//签名密钥拼接base64数据后md5加密
		String sign = MD5Coder.md5(finalSignKey + base64data);
		// Both encryptRequestData and encryptResponseData use this value, and validateSign checks
		// it on receipt.
		return sign;
	}

}
