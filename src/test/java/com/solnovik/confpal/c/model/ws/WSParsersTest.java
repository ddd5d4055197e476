/*
 * Passes literal JSON reply strings to LoginResultWS, ChatWS and UserOneWS and checks the beans
 * they fill. The cases cover a numeric string going into an int, a user nested two response levels
 * deep, unknown keys, missing keys and a body that is not JSON. One test instead sends real
 * requests through DataStatusWS and GenericWS and checks how each listener is called when the
 * reply cannot be parsed.
 */
package com.solnovik.confpal.c.model.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server replies mapped onto the models by the app's own parsers. */
@RunWith(RobolectricTestRunner.class)
public class WSParsersTest {

    @Test
    public void loginReplyFillsResultTheNestedUserAndTheAccountChoices() {
        // The full user sits under user.response.user inside the outer response. The id "102" is a
        // string that must become an int, and unknownKey holds an object that must be skipped
        // without failing the parse.
        String reply = "{\"response\":{\"result\":0,\"ticket\":\"T-1\",\"sid\":\"7\",\"changepwd\":1,\"message\":null,"
                + "\"users\":[{\"id\":101,\"firstName\":\"Ann\",\"name\":\"Ann Lee\"},{\"id\":\"102\",\"name\":\"Bob Ray\"}],"
                + "\"user\":{\"response\":{\"user\":{\"id\":101,\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"email\":\"ann@example.com\","
                + "\"organization\":\"ACME\",\"addrCity\":\"Boston\",\"status\":2,\"unknownKey\":{\"x\":1}}}}}}";
        LoginResult result = new LoginResultWS(reply).getBean();

        assertEquals(0, result.getResult());
        assertEquals("T-1", result.getTicket());
        assertEquals("a numeric string fills an int", 7, result.getSid());
        assertEquals(1, result.getForceChangePwd());
        assertNull(result.getMessage());
        assertEquals(2, result.getUsers().size());
        assertEquals(102, result.getUsers().get(1).getId());
        assertEquals("Bob Ray", result.getUsers().get(1).getName());
        User user = result.getUser();
        assertEquals(101, user.getId());
        assertEquals(2, user.getStatus());
        assertEquals("Lee", user.getLastName());
        assertEquals("ann@example.com", user.getEmail());
        assertEquals("ACME", user.getOrganization());
        assertEquals("Boston", user.getAddrCity());
    }

    @Test
    public void loginReplyWithoutTheNestedUserLeavesUserNull() {
        LoginResult result = new LoginResultWS("{\"response\":{\"result\":3,\"message\":\"password?\"}}").getBean();
        assertEquals(3, result.getResult());
        assertEquals("password?", result.getMessage());
        assertNull(result.getUser());
        // A body that is not JSON gives a null bean instead of an exception.
        assertNull(new LoginResultWS("<html>502</html>").getBean());
    }

    @Test
    public void chatReplyFillsTheGroupAndItsMembers() {
        ChatWS ws = new ChatWS("{\"response\":{\"group\":{\"id\":5,\"name\":\"Speakers\",\"type\":2,\"msgboardId\":9,\"status\":1},"
                + "\"members\":[{\"id\":1,\"groupId\":5,\"memberUserId\":101,\"status\":1},{\"id\":2,\"groupId\":5,\"memberUserId\":102}]}}");
        assertEquals(5, ws.getGroup().getId());
        assertEquals("Speakers", ws.getGroup().getName());
        assertEquals(9, ws.getGroup().getMsgboardId());
        assertEquals(1, ws.getGroup().getStatus());
        assertEquals(2, ws.getGroupMembers().size());
        assertEquals(102, ws.getGroupMembers().get(1).getMemberUserId());
        assertEquals(1, ws.getGroupMembers().get(0).getStatus());
    }

    @Test
    public void aReplyThatIsNoJsonAnswersTheListenerOnceWithNothing() throws Exception {
        TestServer.freshApp();
        final List<Object> status = new ArrayList<Object>();
        final List<Object> list = new ArrayList<Object>();
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                status.add(e);
                list.add(e);
            }
        };
        // Both requests ask for a .png path, so the reply body is not JSON. DataStatusWS is
        // expected to report 0 changes to its success listener, and GenericWS to pass a null list,
        // which String.valueOf turns into "null". The error listener adds to both lists, so the
        // single entries in each list also show that the error listener was never called.
        new DataStatusWS("/data/toc.png?", new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer changes) {
                status.add(changes);
            }
        }, error);
        new GenericWS<User>("/data/toc.png?", Collections.singletonMap("confid", "1"), "users", User.class, -1,
                new Response.Listener<List>() {
                    @Override
                    public void onResponse(List users) {
                        list.add(String.valueOf(users));
                    }
                }, error);
        // The requests are sent and answered outside the test thread, so the assertions only hold
        // after settle.
        TestServer.settle();
        assertEquals(Arrays.asList((Object) 0), status);
        assertEquals(Arrays.asList((Object) "null"), list);
    }

    @Test
    public void oneUserReplyWithoutAnIdGivesNoUser() {
        assertEquals(103, new UserOneWS("{\"response\":{\"user\":{\"id\":103,\"firstName\":\"Eve\"}}}").getBean().getId());
        // Without an id the bean is null rather than a user with id 0.
        assertNull(new UserOneWS("{\"response\":{\"user\":{\"firstName\":\"Eve\"}}}").getBean());
    }
}
