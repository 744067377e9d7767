/*
 * Sorts MessageInfo items newest first: when rhs has the later time the difference is positive, so
 * lhs goes after it.
 */
package com.selvaFen.Device;

import java.util.Comparator;

import org.melvirex.core.entity.MessageInfo;

public class ComparatorInfo implements Comparator<MessageInfo> { 
	 
	@Override
	public int compare(MessageInfo lhs, MessageInfo rhs) {
		long temp = rhs.getTime()-lhs.getTime();
		System.out.println("**************"+temp+"__________");
		return temp > 0 ? 1 : (temp < 0 ? -1 : 0);
	}
	 
}
