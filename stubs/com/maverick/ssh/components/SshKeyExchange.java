/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components;

/**
 * A key exchange algorithm, named by its SSH algorithm name in a ComponentFactory.
 */
public abstract class SshKeyExchange {
}
