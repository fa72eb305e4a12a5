/*
 * Each program here is a static method that register files with the host under its API name, and
 * the host runs it with a HostCall that reads inputs from the document and writes outputs back to
 * it. The handle programs keep a com.ibm.eim Domain on the host's Handle from eimConnect until
 * eimDestroyHandle disconnects it. The list, add, remove and change programs instead get a Domain
 * from DomainManager for the one call and disconnect it once they are done with it.
 */
package com.ibm.eim.stubs.ibmi;

import com.ibm.as400.data.PcmlException;
import com.ibm.eim.ConnectInfo;
import com.ibm.eim.Domain;
import com.ibm.eim.DomainManager;
import com.ibm.eim.EimException;
import com.ibm.eim.stubs.ibmi.EimHost.ProgramFailure;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Part of the stand-in for the IBM i host's EIM programs: the programs for EIM handles
 * (eimCreateHandle, eimConnect, eimConnectToMaster, eimDestroyHandle), the system's EIM
 * configuration (eimRetrieveConfiguration) and domains (eimListDomains, eimAddDomain,
 * eimRemoveDomain, eimChangeDomain). The domain programs get no handle: they bind with the
 * connection information of the document. An empty domain URL means the system's domain.
 */
class DomainPrograms
{
    private static final int CHANGETYPE_ENABLE = 3;

    static void register(EimHost host)
    {
        host.register(HostNames.API_CREATE_HANDLE, DomainPrograms::createHandle);
        host.register(HostNames.API_CONNECT, DomainPrograms::connect);
        // One directory server: its master is itself.
        host.register(HostNames.API_CONNECT_TO_MASTER, DomainPrograms::connect);
        host.register(HostNames.API_DESTROY_HANDLE, DomainPrograms::destroyHandle);
        host.register(HostNames.API_RETRIEVE_CONFIGURATION, DomainPrograms::retrieveConfiguration);
        host.register(HostNames.API_LIST_DOMAINS, DomainPrograms::listDomains);
        host.register("eimAddDomain", DomainPrograms::addDomain);
        host.register("eimRemoveDomain", DomainPrograms::removeDomain);
        host.register("eimChangeDomain", DomainPrograms::changeDomain);
    }

    private static void createHandle(HostCall call) throws PcmlException, EimError, ProgramFailure
    {
        call.set(HostCall.P + "eimHandle.handle", call.host().createHandle(domainUrl(call)));
    }

    private static void connect(HostCall call) throws EimException, PcmlException, EimError, ProgramFailure
    {
        EimHost.Handle handle = call.handle(false);
        if (handle.m_domain != null)
            throw EimError.failed("EIM handle already connected.");
        handle.m_domain = DomainManager.getInstance().getDomain(handle.m_url, call.connectInfo());
    }

    private static void destroyHandle(HostCall call) throws EimException, PcmlException, EimError, ProgramFailure
    {
        Domain domain = call.handle(true).m_domain;
        if (domain != null && domain.isConnected())
            domain.disconnect();
    }

    private static void retrieveConfiguration(HostCall call) throws PcmlException
    {
        call.set(HostNames.CONFIG_enabled, call.host().isEnabled() ? 1 : 0);
        call.set(HostNames.CONFIG_ldapURL, call.host().getLdapUrl());
    }

    /**
     * Lists the domain the URL names, or every domain of its server when it names none.
     */
    private static void listDomains(HostCall call) throws EimException, PcmlException, EimError, ProgramFailure
    {
        String url = domainUrl(call);
        ConnectInfo ci = call.connectInfo();
        TreeSet<String> urls = new TreeSet<String>();
        if (url.toLowerCase().contains("ibm-eimdomainname=")) {
            urls.add(url);
        }
        else {
            int slash = url.indexOf('/', url.indexOf("://") + 3);
            String base = (slash < 0) ? url : url.substring(0, slash);
            for (Object dn : DomainManager.getInstance().getDomains(url, ci))
                urls.add(base + "/" + dn);
        }
        List<HostCall.Entry> entries = new ArrayList<HostCall.Entry>();
        for (String domainUrl : urls) {
            Domain domain = DomainManager.getInstance().getDomain(domainUrl, ci);
            String description = domain.getDescription();
            int policyAssoc = domain.getPolicyAssociationStatus() ? 1 : 0;
            domain.disconnect();
            entries.add(row -> row.set(HostNames.DOMAIN_ldapURL, domainUrl)
                .set(HostNames.DOMAIN_desc, description)
                .set(HostNames.DOMAIN_policyAssoc, policyAssoc));
        }
        call.list(entries);
    }

    private static void addDomain(HostCall call) throws EimException, PcmlException, ProgramFailure
    {
        DomainManager.getInstance().createDomain(call.text("ldapURL"), call.connectInfo(),
            call.text("description")).disconnect();
    }

    private static void removeDomain(HostCall call) throws EimException, PcmlException, ProgramFailure
    {
        Domain domain = DomainManager.getInstance().getDomain(call.text("ldapURL"), call.connectInfo());
        try {
            domain.delete();
        }
        finally {
            if (domain.isConnected())
                domain.disconnect();
        }
    }

    /**
     * Attribute 0 is the description, 1 the support of policy associations (change type 3
     * enables, 4 disables).
     */
    private static void changeDomain(HostCall call) throws EimException, PcmlException, EimError, ProgramFailure
    {
        Domain domain = DomainManager.getInstance().getDomain(call.text("ldapURL"), call.connectInfo());
        try {
            int attribute = call.number(HostCall.P + "EimDomainAttr");
            if (attribute == 0)
                domain.setDescription(call.text("attrValue"));
            else if (attribute == 1)
                domain.setPolicyAssociationStatus(call.number(HostCall.P + "EimChangeType") == CHANGETYPE_ENABLE);
            else
                throw EimError.failed("Domain attribute " + attribute + " not valid.");
        }
        finally {
            domain.disconnect();
        }
    }

    /**
     * @return the URL "qsyeimustb.ldapURL", or the system's domain when it is empty
     */
    private static String domainUrl(HostCall call) throws PcmlException, EimError, ProgramFailure
    {
        String url = call.text("ldapURL");
        return url.isEmpty() ? call.host().configuredUrl() : url;
    }
}
