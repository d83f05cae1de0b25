/*
 * Has no fields or methods; an instance holds no data.
 */
package net.peldanix.model;

public class Substitutions {
}
