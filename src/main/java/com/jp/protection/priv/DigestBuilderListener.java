package com.jp.protection.priv;

import com.jp.protection.priv.products.DigestBuildConfig;

import java.util.EventListener;

/**
 * <p>
 * DigestBuilderListener - hears the start, the end and the errors of a {@link DigestBuilder} build
 * </p>
 */
public interface DigestBuilderListener extends EventListener
{
	void buildStarted(DigestBuilder builder, DigestBuildConfig cfg);

	/**
	 * @param success
	 *            false when the build gave no digest
	 */
	void buildFinished(DigestBuilder builder, DigestBuildConfig cfg, boolean success);

	void onError(DigestBuilder builder, String message);

	void onError(DigestBuilder builder, Throwable e);
}
