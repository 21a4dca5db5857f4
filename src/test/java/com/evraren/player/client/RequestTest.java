package com.evraren.player.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.evraren.player.bean.LoginData;
import com.evraren.player.storage.SharedPreferenceModule;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone API client against the backend stand-in (its host names mapped to this machine by
 * stubs/server/hosts), and the rules its replies are read by.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.ensureRunning("stubs/server/catalog.txt");
	}

	/** Runs the call and the main looper until the callback has answered. */
	private static class Result<T> implements Callback<T> {
		T rst;
		Error error;
		boolean done;

		public void onSuccess(T t) {
			rst = t;
			done = true;
		}

		public void onFailure(Error e) {
			error = e;
			done = true;
		}

		Result<T> await() throws InterruptedException {
			for (int i = 0; i < 500 && !done; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertTrue("no answer", done);
			return this;
		}
	}

	private static Request request() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferenceModule.init(app);
		Request.initializeInstance(app);
		return Request.getInstance();
	}

	@Test
	public void channelPageListsItsProgrammesWithPaging() throws Exception {
		Result<SpecllistRst> r = new Result<SpecllistRst>();
		// the path as a channel's url gives it, after FoneUtil.onlineUrl
		request().specllist("specllist?clid=2", r);
		SpecllistRst rst = r.await().rst;
		assertEquals(0, rst.result);
		assertEquals("电视剧", rst.name);
		assertEquals(2, rst.cnts.cntList.size());
		assertEquals("长河人家", rst.cnts.cntList.get(0).name);
		assertEquals(0, rst.rp.m);
	}

	@Test
	public void searchFindsByKeyword() throws Exception {
		Result<SearchRst> r = new Result<SearchRst>();
		String kw = Base64.encodeToString("夜航".getBytes("UTF-8"), Base64.NO_WRAP);
		Request.getSearchInstance(RuntimeEnvironment.getApplication())
				.search(4, java.net.URLEncoder.encode(kw, "UTF-8"), 1, "0", "0", "0", null, r);
		SearchRst rst = r.await().rst;
		assertEquals(0, rst.result);
		SearchRst.Srhcnt videos = rst.srhcnts.srhcntList.get(0);
		assertEquals(1, videos.cnts.cntList.size());
		assertEquals("夜航", videos.cnts.cntList.get(0).name);
	}

	@Test
	public void loginWithWrongPasswordIsRefused() throws Exception {
		LoginData data = new LoginData();
		data.userid = "13800000001";
		data.pwd = "wrong";
		Result<LoginspaceRst> r = new Result<LoginspaceRst>();
		request().loginspace(1, 1, 60, data, r);
		LoginspaceRst rst = r.await().rst;
		assertEquals(1, rst.result);
		assertEquals("110", rst.error.errorcode);
		assertEquals(null, rst.seqid);
	}

	@Test
	public void unreachableHostIsANetworkError() throws Exception {
		Result<Rst> r = new Result<Rst>();
		request().dl("http://unmapped.example/vi/player/dl?videoid=1", r);
		r.await();
		assertNotNull(r.error);
		assertTrue(r.error.isNetworkError());
	}

	@Test
	public void placeholdersResolveAgainstTheEndPointAndStaticHost() {
		Request request = request();
		request.setSHost("http://img.example/pic");
		assertEquals("http://v.media.example/vi/player/xyzplay?cid=1",
				request.getAbsoluteUrl("[host]/player/xyzplay?cid=1"));
		assertEquals("http://img.example/pic/a.png", request.getAbsoluteUrl("[shost]/a.png"));
		assertEquals("http://v.media.example/vi/player/drama?page=2", request.getAbsoluteUrl("/drama?page=2"));
		assertEquals("http://v.media.example/vi/player/specllist?clid=1", request.getAbsoluteUrl("specllist?clid=1"));
		assertTrue(request.getRequestUrl("hotword?").startsWith(
				"http://v.media.example/vi/player/hotword?cipher="));
	}

	@Test
	public void replyReadsResultAndErrorAndSkipsUnknownElements() throws Exception {
		Rst failed = request().parse(Rst.class,
				"<rst><result>1</result><other>x</other><error><errorcode>114</errorcode><errormsg>m</errormsg></error></rst>");
		assertEquals(1, failed.result);
		assertEquals("114", failed.error.errorcode);
		assertEquals("m", failed.error.errormsg);
		XyzplaRst ok = request().parse(XyzplaRst.class,
				"<rst><result>0</result><cnt name=\"n\" ftv=\"1\"><fraglist t=\"120\"><frag url=\"u1\" t=\"60\"/><frag url=\"u2\" t=\"60\"/></fraglist></cnt></rst>");
		assertEquals(0, ok.result);
		assertEquals(120, ok.cnt.fraglist.t);
		assertEquals("u2", ok.cnt.fraglist.fragList.get(1).url);
		assertEquals(1, ok.cnt.btnply);
	}

	@Test
	public void aCommentWithRepliesIsReadWithThem() throws Exception {
		CommentlistRst list = request().parse(CommentlistRst.class,
				"<rst><result>0</result><count>1</count><comments><comment name=\"甲\" content=\"好看\">"
						+ "<res><res name=\"乙\" text=\"同意\"/></res></comment></comments></rst>");
		CommentlistRst.Comment comment = list.comments.commentList.get(0);
		assertEquals("好看", comment.content);
		assertEquals("同意", comment.res.reList.get(0).text);
	}

	@Test
	public void aUsersCommentKeepsItsLinks() throws Exception {
		GetusercommRst rst = request().parse(GetusercommRst.class,
				"<rst><result>0</result><comments><comment content=\"好看\" vname=\"夜航\" videoid=\"1002\" ctime=\"1\" cid=\"100201\""
						+ " vpic=\"p.png\" vurl=\"[host]/v\" surl=\"[host]/s\" hpurl=\"[host]/h\" dcurl=\"[host]/d\" hpturl=\"[host]/t\"/>"
						+ "</comments><rp p=\"1\" m=\"0\" nurl=\"\"/></rst>");
		assertEquals("[host]/d", rst.comments.commentList.get(0).dcurl);
	}
}
