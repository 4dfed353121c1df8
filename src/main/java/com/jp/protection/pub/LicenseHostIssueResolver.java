package com.jp.protection.pub;

/**
 * <p>LicenseHostIssueResolver - resolves the issues of a license host; it is also the issue resolver of the host's reader</p>
 */
public interface LicenseHostIssueResolver extends LicenseReaderIssueResolver {
}
