package com.evraren.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FoneApplication.class)
public class FormManagerTest {
	static final List<String> calls = new ArrayList<String>();

	static class Noted extends Form {
		Object value;

		public void onCreate(Context c, Object v) {
			value = v;
			calls.add(name() + ".create");
		}

		public View getView() {
			return null;
		}

		public void onPush() {
			calls.add(name() + ".push");
		}

		public void onPop() {
			calls.add(name() + ".pop");
		}

		public void onDestory() {
			calls.add(name() + ".destroy");
		}

		public void newValue(Object v) {
			value = v;
		}

		String name() {
			return getClass().getSimpleName();
		}
	}

	@FormT(type = FormType.ONLY_ONE)
	public static class Kept extends Noted {
	}

	@FormT(type = FormType.ONLY_TOP)
	public static class Passing extends Noted {
	}

	FormManager manager() {
		final List<Form> shown = new ArrayList<Form>();
		return new FormManager(new IFormExec() {
			public void exePush(Form form) {
				shown.add(form);
			}

			public Context getContext() {
				return RuntimeEnvironment.getApplication();
			}
		});
	}

	@Test
	public void aTopOnlyFormIsDroppedWhenLeftAndAKeptOneComesBackWithItsNewValue() {
		calls.clear();
		FormManager m = manager();
		m.toPush(Kept.class, "a");
		Form kept = m.getForm();
		m.toPush(Passing.class, null);
		m.toPush(Kept.class, "b");
		assertSame(kept, m.getForm());
		assertEquals("b", ((Kept) kept).value);
		assertEquals(1, m.getFormSize());
		assertTrue(calls.contains("Passing.destroy"));
		m.toPush(Passing.class, null);
		Form passing = m.getForm();
		m.toPush(Passing.class, "again");
		assertSame(passing, m.getForm());
		assertEquals(2, m.getFormSize());
	}

	@Test
	public void backPopsToTheFormBelowButNeverTheLastOne() {
		calls.clear();
		FormManager m = manager();
		m.toPush(Kept.class, null);
		m.toPop();
		assertEquals(1, m.getFormSize());
		m.toPush(Passing.class, null);
		Form top = m.getForm();
		m.toPop();
		assertNotSame(top, m.getForm());
		assertTrue(m.getForm() instanceof Kept);
		assertEquals("Kept.push", calls.get(calls.size() - 1));
		m.toPopAll();
		assertEquals(0, m.getFormSize());
	}
}
