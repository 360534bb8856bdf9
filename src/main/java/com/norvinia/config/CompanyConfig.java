package com.norvinia.config;

/**
 * Which maker's build this is; the reader's tap zones and its bottom info bar follow it.
 */
public class CompanyConfig {
	public enum CompanyEnum {
		DaMai
	}

	public static CompanyEnum company = CompanyEnum.DaMai;
}
