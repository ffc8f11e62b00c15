package com.elbezo.dd.utils;

import com.elbezo.dd.helper.BlockedKeyListener;

/**
 * Key listener for phone-number and verification-code fields: digits only.
 */
public class CodeKeyListener extends BlockedKeyListener {
}
