/*
 * Checks that a ResponseEvent built from a ThreadState exposes that request's code, listener and
 * data under every getter name screens use. It also checks how an answer's code, status code and
 * handled flag decide whether it counts as failed.
 */
package com.jalrolix.dmscore.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A request is built by one part (a screen, the sync) and read by another (a navigator, the
 * answering screen): both must use the same fields.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadStateTest {

    @Test
    public void answerCarriesTheActionListenerAndDataOfTheRequest() {
        Object screen = new Object();
        // The three fields set here are what a screen later reads back through the answer.
        ThreadState state = new ThreadState();
        state.requestCode = 142;
        state.listener = screen;
        state.data = "payload";

        // The arguments are the request state, the model data, the code (200) and a message.
        ResponseEvent answer = new ResponseEvent(state, "result", 200, "");

        // screens read the request back under these names
        assertEquals(142, answer.getActionEvent().requestCode);
        // getActionEvent, getRequest, getThreadState and getState all lead to the same
        // ThreadState.
        assertEquals(142, answer.getRequest().requestCode);
        assertSame(screen, answer.getThreadState().listener);
        assertEquals("payload", answer.getState().data);
        assertEquals("result", answer.getModelData());
    }

    @Test
    public void anUnhandledAnswerCountsAsFailed() {
        ResponseEvent ok = new ResponseEvent(new ThreadState(), null, 200, "");
        // A code of 200 on its own does not make an answer succeed, because a false handled flag
        // still counts as failed.
        ok.setHandled(false);
        assertTrue(ok.isFailed());
        // Code 208 with a message is a failure without any change to the handled flag.
        ResponseEvent error = new ResponseEvent(new ThreadState(), null, 208, "wrong password");
        assertTrue(error.isFailed());
        assertEquals(208, error.getErrorCode());
        error.setStatusCode(500);
        // setStatusCode changes only the status code. getCode and getErrorCode keep the 208 given
        // to the constructor.
        assertEquals(208, error.getCode());
        assertEquals(500, error.getStatusCode());
    }
}
