package com.belvedor.Model;

/**
 * Base of the models.
 */
public class BaseBean {
}
