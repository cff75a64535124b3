/*
 * Empty class with no fields or methods, so it carries no data.
 */
package in.dortalin.beans;

public class WelcomeBean {
}
