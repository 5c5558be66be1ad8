/*
 * Mutable static certificate file name, reassigned whenever the screens switch server host.
 */
package com.velrania.gfPay;

/**
 * 证书环境设置
 */
public class CertificateConfig {

	public static String certificateFile = "alphapay_certificate_new.der";
}
