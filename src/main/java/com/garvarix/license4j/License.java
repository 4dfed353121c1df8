package com.garvarix.license4j;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public final class License {

	static final int DEFAULT_VERSION = 2;
	static final int LEGACY_VERSION = 1;
	
	private List featureNames; // String
	private List featureFlags; // Boolean
	private Hashtable featureValues;
	private String signature;
	private int version = DEFAULT_VERSION;
	
	public License() {
		featureNames = new Vector();
		featureFlags = new Vector();
		featureValues = new Hashtable();
	}

	/**
	 * 获取特征的值.
	 * 
	 * @param featureName 特征的关键字
	 * @return 特征值
	 */
	public Object getFeature(String featureName) {
		return featureValues.get(featureName);
	}

	/**
	 * 返回特征是否签名.
	 * 
	 * @param featureName 特征名称
	 * @return 如果特征已签名, 返回true，否则返回false. 如果特征不存在，返回true
	 */
	boolean isFeatureSigned(String featureName) {
		int index = featureNames.indexOf(featureName);
		if (index != -1) {
			return ((Boolean) featureFlags.get(index)).booleanValue();
		} else {
			return true;
		}
	}

	/**
	 * 获取特征关键字列表.
	 * 
	 * @return 特征关键字列表
	 */
	public List getFeatureList() {
		return (List) ((Vector) featureNames).clone();
	}

	/**
	 *移去特征.
	 * 
	 * @param featureName 特征的名称
	 * @return 移去特征的值
	 */
	public Object removeFeature(String featureName) {
		int index = featureNames.indexOf(featureName);
		if (index != -1) {
			featureNames.remove(index);
			featureFlags.remove(index);
		}
		return featureValues.remove(featureName);
	}

	/**
	 * 增加特征.
	 * 
	 * @param featureName 特征名称
	 * @param featureValue 特征值
	 */
	public void addFeature(String featureName, Object featureValue) {
		featureNames.add(featureName);
		featureFlags.add(Boolean.TRUE);
		featureValues.put(featureName, featureValue);
	}

	/**
	 * 增加非签名特征.
	 * 
	 * @param featureName 特征名称
	 * @param featureValue 特征值
	 */
	public void addUnsignedFeature(String featureName, Object featureValue) {
		featureNames.add(featureName);
		featureFlags.add(Boolean.FALSE);
		featureValues.put(featureName, featureValue);
	}

	/**
	 * 修改已有特征是否签名.
	 * 
	 * @param featureName 特征名称
	 * @param isSigned 表明特征是否签名
	 */
	void setFeatureSigned(String featureName, boolean isSigned) {
		int index = featureNames.indexOf(featureName);
		if (index != -1) {
			featureFlags.set(index, (isSigned ? Boolean.TRUE : Boolean.FALSE));
		}
	}

	/**
	 * 返回数字签名.
	 * 
	 * @return 数字签名
	 */
	String getSignature() {
		return signature;
	}

	/**
	 * 返回是否包含签名的特征.
	 * 
	 * @return true如果包含任何签名的特征
	 */
	boolean hasSignedFeature() {
		for (int i = 0; i < featureFlags.size(); i++) {
			if (((Boolean) featureFlags.get(i)).booleanValue()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 以字符串形式返回特征值.
	 * 
	 * @param featureName 特征名称
	 * @return 特征的字符串格式, 特征不存在时返回null
	 */
	public String getFeatureAsString(String featureName) {
		try {
			return featureValues.get(featureName).toString();
		} catch (Exception e) {
		}
		return null;
	}

	void setSignature(String string) {
		signature = string;
	}

	void setVersion(int version) {
		this.version = version;
	}

	int getVersion() {
		return version;
	}

	List getFeatureFlags() {
		return featureFlags;
	}

	void setFeatureFlags(List list) {
		featureFlags = list;
	}
}
