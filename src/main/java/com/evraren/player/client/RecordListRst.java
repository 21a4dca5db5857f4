/*
 * Reads an account history response with two independent lists: consume records and charge
 * records. Each list is wrapped in its own element, and its entries are parsed into Consume or
 * Charge objects from attributes.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RecordListRst extends Rst {

	@Element(required = false)
	public String host;

	@Element(required = false)
	public String shost;

	@Element(required = false)
	public Consumes consumelist;

	@Element(required = false)
	public Charges chargelist;

	/**
	 * Charge entries sit directly inside chargelist. When that element is absent, chargelist
	 * itself is null.
	 */
	public static @Root(strict = false) class Charges {
		@ElementList(entry = "charge", inline = true, required = false)
		public List<Charge> charges;

		@Override
		public String toString() {
			// Prints the bare list, so an absent list prints "null" and the outer toString shows
			// no wrapper name.
			return "" + charges;
		}

	}

	public static @Root(strict = false) class Charge {
		/**
		 * time is a long attribute, so a missing value gives 0 and non-numeric text fails the
		 * whole read. Consume.time behaves the same way.
		 */
		@Attribute(required = false)
		public long time;

		@Attribute(required = false)
		public String rmb;

		@Attribute(required = false)
		public String channel;

		@Override
		public String toString() {
			return "Charge [time=" + time + ", rmb=" + rmb + ", channel="
					+ channel + "]";
		}

	}

	public static @Root(strict = false) class Consumes {

		@ElementList(entry = "consume", inline = true, required = false)
		public List<Consume> consumes;

		@Override
		public String toString() {
			return "" + consumes;
		}

	}

	public static @Root(strict = false) class Consume {

		@Attribute(required = false)
		public long time;

		@Attribute(required = false)
		public int type;

		@Attribute(required = false)
		public String vb;

		@Override
		public String toString() {
			return "Consume [time=" + time + ", type=" + type + ", vb=" + vb
					+ "]";
		}

	}

	@Override
	public String toString() {
		return "RecordListRst [host=" + host + ", shost=" + shost
				+ ", consumelist=" + consumelist + ", chargelist="
				+ chargelist + "]";
	}

}
