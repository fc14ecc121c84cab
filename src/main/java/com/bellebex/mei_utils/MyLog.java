package com.bellebex.mei_utils;

/**
 * Declares no members and is package-private to com.bellebex.mei_utils.
 */
class MyLog {}
