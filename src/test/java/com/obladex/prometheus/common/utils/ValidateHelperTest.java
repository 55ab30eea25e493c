/*
 * Checks ValidateHelper's sign-up password and email rules with values just inside and just
 * outside them.
 */
package com.obladex.prometheus.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValidateHelperTest {

    @Test
    public void signUpPasswordNeedsLengthLetterAndDigit() {
        assertTrue(ValidateHelper.isValidLengthPassword("abcdef"));
        // Six letters meet the length rule but fail for lack of a digit, while a1b2 has both kinds
        // of character yet is too short at four.
        assertFalse(ValidateHelper.isValidPassword("abcdef"));
        assertFalse(ValidateHelper.isValidPassword("a1b2"));
        assertTrue(ValidateHelper.isValidPassword("abc123"));
    }

    @Test
    public void emailNeedsUserDomainAndTopLevelDomain() {
        assertTrue(ValidateHelper.isValidEmailAddress("jo.doe+fit@mail.example.com"));
        // A domain with no dot, such as localhost, is refused.
        assertFalse(ValidateHelper.isValidEmailAddress("jo@localhost"));
        assertFalse(ValidateHelper.isValidEmailAddress("jo doe@example.com"));
    }
}
