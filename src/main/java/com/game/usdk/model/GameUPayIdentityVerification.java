/*
 * Immutable value that names which verification step applies to an order, either real-name or face
 * recognition, along with the ID number and name given. All four fields are final and are set only
 * by the constructor.
 */
package com.game.usdk.model;

/**
 * 
 * 实名认证
 * 1.先实名认证
 * 2.人脸识别
 */
public final class GameUPayIdentityVerification{

	public final Type type;
	public final String orderId;
	public final String idNumber;
	public final String idName;

	public GameUPayIdentityVerification(final Type type, final String orderId, final String idNumber, final String idName) {
		this.type = type;
		this.orderId = orderId;
		this.idNumber = idNumber;
		this.idName = idName;
	}
	public enum Type {
		REAL_NAME_VERIFICATION, // 实名
		FACE_RECOGNITION // 人脸识别
	}
}
