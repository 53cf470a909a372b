package com.ralreno.oncon.data;

import java.io.Serializable;

import unnamed.PinyinIndexable;
import unnamed.StringUtils;

/**
 * 群成员：手机号与显示名；拼音由显示名得出，用于成员检索
 */
public class GroupMemberData implements Serializable, PinyinIndexable {

	private static final long serialVersionUID = 1L;

	private String mobile = "";
	private String nick = "";
	private String pinyin;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile == null ? "" : mobile;
	}

	public String getNick() {
		return nick;
	}

	/** A new name also resets the pinyin, which is worked out again when next read. */
	public void setNick(String nick) {
		this.nick = nick == null ? "" : nick;
		this.pinyin = null;
	}

	/** Pinyin of the name, in lower case, for matching typed search letters. */
	public String getPinyin() {
		if (pinyin == null) {
			pinyin = StringUtils.toPinyin(nick).toLowerCase();
		}
		return pinyin;
	}

	/** Member lists file a member under the first letter of the name's pinyin. */
	@Override
	public String getFieldIndexBy() {
		return nick;
	}

	@Override
	public void setFieldIndexBy(String indexField) {
		setNick(indexField);
	}

	@Override
	public void setFieldPinyinIndexBy(String pinyin) {
		this.pinyin = pinyin == null ? null : pinyin.toLowerCase();
	}
}
