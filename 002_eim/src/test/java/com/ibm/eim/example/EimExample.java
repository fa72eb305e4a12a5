package com.ibm.eim.example;

import java.util.Iterator;
import java.util.Set;

import com.ibm.eim.Association;
import com.ibm.eim.ConnectInfo;
import com.ibm.eim.Domain;
import com.ibm.eim.DomainManager;
import com.ibm.eim.Eid;
import com.ibm.eim.Registry;
import com.ibm.eim.TargetIdentity;

/**
 * Example of com.ibm.eim as a caller uses it: makes a domain with a system and an application
 * registry and an identifier that maps the system user jsmith to the application user john, looks
 * the mapping up, prints what came back, and removes what it made.
 * <p>
 * Arguments: the domain URL (ldap://host:port/ibm-eimDomainName=name,parent DN), the bind DN and
 * the password.
 */
public class EimExample
{
    public static void main(String[] args) throws Exception
    {
        if (args.length != 3) {
            System.err.println("usage: EimExample <domain URL> <bind DN> <password>");
            System.exit(2);
        }
        DomainManager manager = DomainManager.getInstance();
        Domain domain = manager.createDomain(args[0], new ConnectInfo(args[1], args[2]), "EIM example");
        System.out.println("created domain " + domain.getName() + " (version " + domain.getVersion() + ")");
        try {
            // Arguments in DomainJNDI's order: name, type, description, URI / system registry.
            domain.addSystemRegistry("Sys", Registry.EIM_REGTYPE_OS400, "system registry", null);
            domain.addApplicationRegistry("App", Registry.EIM_REGTYPE_OTHER_IG, "application registry", "Sys");
            Eid eid = domain.addEid("John Smith", "example identifier");
            eid.addAssociation(Association.EIM_SOURCE, "Sys", "jsmith");
            eid.addAssociation(Association.EIM_TARGET, "App", "john");

            // source user, source registry, target registry
            Set found = domain.findTargetFromSource("jsmith", "Sys", "App");
            System.out.println("findTargetFromSource(jsmith, Sys, App): " + found.size() + " target(s)");
            for (Iterator i = found.iterator(); i.hasNext();) {
                TargetIdentity target = (TargetIdentity) i.next();
                System.out.println("  " + target.getTargetUserName() + " in registry " + target.getRegistryName()
                    + " (association type " + target.getAssociationType() + ")");
            }
        }
        finally {
            for (Iterator i = domain.getEids().iterator(); i.hasNext();)
                ((Eid) i.next()).delete();
            for (Iterator i = domain.getRegistries("App").iterator(); i.hasNext();)
                ((Registry) i.next()).delete();
            for (Iterator i = domain.getRegistries("Sys").iterator(); i.hasNext();)
                ((Registry) i.next()).delete();
            domain.delete();
            System.out.println("removed domain " + args[0]);
        }
    }
}
