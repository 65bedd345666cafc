package com.evtenia.ga.drummond.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.evtenia.ga.drummond.xml package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _Send_QNAME = new QName("", "Send");
	private final static QName _SummaryText_QNAME = new QName("", "SummaryText");
	private final static QName _Transmission_QNAME = new QName("",
			"Transmission");
	private final static QName _HTTP_QNAME = new QName("", "HTTP");
	private final static QName _AppliesTo_QNAME = new QName("", "AppliesTo");
	private final static QName _Participant_QNAME = new QName("",
			"Participant");
	private final static QName _Report_QNAME = new QName("", "Report");
	private final static QName _FTPDownload_QNAME = new QName("",
			"FTPDownload");
	private final static QName _FTPUpload_QNAME = new QName("", "FTPUpload");
	private final static QName _AsymmetricAlgorithm_QNAME = new QName("",
			"AsymmetricAlgorithm");
	private final static QName _Instruction_QNAME = new QName("",
			"Instruction");
	private final static QName _Receive_QNAME = new QName("", "Receive");
	private final static QName _Upload_QNAME = new QName("", "Upload");
	private final static QName _SMTP_QNAME = new QName("", "SMTP");
	private final static QName _DisplayText_QNAME = new QName("",
			"DisplayText");
	private final static QName _SigningCertificate_QNAME = new QName("",
			"SigningCertificate");
	private final static QName _HashAlgorithm_QNAME = new QName("",
			"HashAlgorithm");
	private final static QName _Verify_QNAME = new QName("", "Verify");
	private final static QName _EncryptionCertificate_QNAME = new QName("",
			"EncryptionCertificate");
	private final static QName _Certificate_QNAME = new QName("",
			"Certificate");
	private final static QName _EvaluateTest_QNAME = new QName("",
			"EvaluateTest");
	private final static QName _Ack_QNAME = new QName("", "Ack");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.evtenia.ga.drummond.xml
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of
	 * {@link InSituTestRequest.Instructions}
	 * 
	 */
	public InSituTestRequest.Instructions createInSituTestRequestInstructions() {
		// The plain create methods return empty instances with no fields set; required attributes
		// such as DataType stay null until a setter is called.
		return new InSituTestRequest.Instructions();
	}

	/**
	 * Create an instance of {@link HTTPType }
	 * 
	 */
	public HTTPType createHTTPType() {
		return new HTTPType();
	}

	/**
	 * Create an instance of {@link InSituTestRequest}
	 * 
	 */
	public InSituTestRequest createInSituTestRequest() {
		return new InSituTestRequest();
	}

	/**
	 * Create an instance of {@link ReceiveType }
	 * 
	 */
	public ReceiveType createReceiveType() {
		return new ReceiveType();
	}

	/**
	 * Create an instance of {@link SMTPType }
	 * 
	 */
	public SMTPType createSMTPType() {
		return new SMTPType();
	}

	/**
	 * Create an instance of {@link FeedbackType }
	 * 
	 */
	public FeedbackType createFeedbackType() {
		return new FeedbackType();
	}

	/**
	 * Create an instance of {@link TransmissionType }
	 * 
	 */
	public TransmissionType createTransmissionType() {
		return new TransmissionType();
	}

	/**
	 * Create an instance of
	 * {@link InSituTestRequest.Description}
	 * 
	 */
	public InSituTestRequest.Description createInSituTestRequestDescription() {
		return new InSituTestRequest.Description();
	}

	/**
	 * Create an instance of
	 * {@link InSituTestRequest.Description.TargetParticipant}
	 * 
	 */
	public InSituTestRequest.Description.TargetParticipant createInSituTestRequestDescriptionTargetParticipant() {
		return new InSituTestRequest.Description.TargetParticipant();
	}

	/**
	 * Create an instance of {@link EvaluateTestType }
	 * 
	 */
	public EvaluateTestType createEvaluateTestType() {
		return new EvaluateTestType();
	}

	/**
	 * Create an instance of {@link AppliesToType }
	 * 
	 */
	public AppliesToType createAppliesToType() {
		return new AppliesToType();
	}

	/**
	 * Create an instance of
	 * {@link TransmissionType.Settings.Transport}
	 * 
	 */
	public TransmissionType.Settings.Transport createTransmissionTypeSettingsTransport() {
		// Nested classes are reached through their enclosing class names, so moving one of them
		// changes both the type path and this method's name.
		return new TransmissionType.Settings.Transport();
	}

	/**
	 * Create an instance of {@link AckType }
	 * 
	 */
	public AckType createAckType() {
		return new AckType();
	}

	/**
	 * Create an instance of {@link TransmissionType.Payload }
	 * 
	 */
	public TransmissionType.Payload createTransmissionTypePayload() {
		return new TransmissionType.Payload();
	}

	/**
	 * Create an instance of {@link EncryptionCertificateType }
	 * 
	 */
	public EncryptionCertificateType createEncryptionCertificateType() {
		return new EncryptionCertificateType();
	}

	/**
	 * Create an instance of
	 * {@link InSituTestRequest.Description.TimeStamp}
	 * 
	 */
	public InSituTestRequest.Description.TimeStamp createInSituTestRequestDescriptionTimeStamp() {
		return new InSituTestRequest.Description.TimeStamp();
	}

	/**
	 * Create an instance of {@link CertificateType }
	 * 
	 */
	public CertificateType createCertificateType() {
		return new CertificateType();
	}

	/**
	 * Create an instance of {@link TransmissionType.Recipient }
	 * 
	 */
	public TransmissionType.Recipient createTransmissionTypeRecipient() {
		return new TransmissionType.Recipient();
	}

	/**
	 * Create an instance of {@link UploadType }
	 * 
	 */
	public UploadType createUploadType() {
		return new UploadType();
	}

	/**
	 * Create an instance of {@link VerifyType }
	 * 
	 */
	public VerifyType createVerifyType() {
		return new VerifyType();
	}

	/**
	 * Create an instance of
	 * {@link TransmissionType.Settings.PayloadSecurity.Encryption.SymmetricAlgorithm}
	 * 
	 */
	public TransmissionType.Settings.PayloadSecurity.Encryption.SymmetricAlgorithm createTransmissionTypeSettingsPayloadSecurityEncryptionSymmetricAlgorithm() {
		// The method name spells out the full nesting path of the type it builds; a rename of any
		// enclosing class must be mirrored here.
		return new TransmissionType.Settings.PayloadSecurity.Encryption.SymmetricAlgorithm();
	}

	/**
	 * Create an instance of
	 * {@link TransmissionType.Settings.PayloadSecurity.Signature}
	 * 
	 */
	public TransmissionType.Settings.PayloadSecurity.Signature createTransmissionTypeSettingsPayloadSecuritySignature() {
		return new TransmissionType.Settings.PayloadSecurity.Signature();
	}

	/**
	 * Create an instance of {@link AsymmetricAlgorithmType }
	 * 
	 */
	public AsymmetricAlgorithmType createAsymmetricAlgorithmType() {
		return new AsymmetricAlgorithmType();
	}

	/**
	 * Create an instance of
	 * {@link InSituTestRequest.Description.TestRound}
	 * 
	 */
	public InSituTestRequest.Description.TestRound createInSituTestRequestDescriptionTestRound() {
		return new InSituTestRequest.Description.TestRound();
	}

	/**
	 * Create an instance of
	 * {@link TransmissionType.Payload.PayloadPart}
	 * 
	 */
	public TransmissionType.Payload.PayloadPart createTransmissionTypePayloadPayloadPart() {
		return new TransmissionType.Payload.PayloadPart();
	}

	/**
	 * Create an instance of {@link TransmissionType.Settings.MDN }
	 * 
	 */
	public TransmissionType.Settings.MDN createTransmissionTypeSettingsMDN() {
		return new TransmissionType.Settings.MDN();
	}

	/**
	 * Create an instance of
	 * {@link TransmissionType.Settings.PayloadSecurity}
	 * 
	 */
	public TransmissionType.Settings.PayloadSecurity createTransmissionTypeSettingsPayloadSecurity() {
		return new TransmissionType.Settings.PayloadSecurity();
	}

	/**
	 * Create an instance of {@link InstructionType }
	 * 
	 */
	public InstructionType createInstructionType() {
		return new InstructionType();
	}

	/**
	 * Create an instance of {@link ParticipantType }
	 * 
	 */
	public ParticipantType createParticipantType() {
		return new ParticipantType();
	}

	/**
	 * Create an instance of
	 * {@link InSituTestRequest.Description.Reason}
	 * 
	 */
	public InSituTestRequest.Description.Reason createInSituTestRequestDescriptionReason() {
		return new InSituTestRequest.Description.Reason();
	}

	/**
	 * Create an instance of {@link SigningCertificateType }
	 * 
	 */
	public SigningCertificateType createSigningCertificateType() {
		return new SigningCertificateType();
	}

	/**
	 * Create an instance of {@link SendType }
	 * 
	 */
	public SendType createSendType() {
		return new SendType();
	}

	/**
	 * Create an instance of {@link HashAlgorithmType }
	 * 
	 */
	public HashAlgorithmType createHashAlgorithmType() {
		return new HashAlgorithmType();
	}

	/**
	 * Create an instance of
	 * {@link TransmissionType.Settings.PayloadSecurity.Encryption}
	 * 
	 */
	public TransmissionType.Settings.PayloadSecurity.Encryption createTransmissionTypeSettingsPayloadSecurityEncryption() {
		return new TransmissionType.Settings.PayloadSecurity.Encryption();
	}

	/**
	 * Create an instance of
	 * {@link TransmissionType.Settings.Headers}
	 * 
	 */
	public TransmissionType.Settings.Headers createTransmissionTypeSettingsHeaders() {
		return new TransmissionType.Settings.Headers();
	}

	/**
	 * Create an instance of {@link TransmissionType.Settings }
	 * 
	 */
	public TransmissionType.Settings createTransmissionTypeSettings() {
		return new TransmissionType.Settings();
	}

	/**
	 * Create an instance of {@link FTPType }
	 * 
	 */
	public FTPType createFTPType() {
		return new FTPType();
	}

	/**
	 * Create an instance of {@link TransmissionType.Originator }
	 * 
	 */
	public TransmissionType.Originator createTransmissionTypeOriginator() {
		return new TransmissionType.Originator();
	}

	/**
	 * Create an instance of {@link ReportType }
	 * 
	 */
	public ReportType createReportType() {
		return new ReportType();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link SendType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Send")
	public JAXBElement<SendType> createSend(SendType value) {
		// The null scope makes this a global element declaration rather than one local to a
		// containing type; the value is wrapped as given and may be null.
		return new JAXBElement<SendType>(_Send_QNAME, SendType.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "SummaryText")
	public JAXBElement<String> createSummaryText(String value) {
		// SummaryText and DisplayText both carry plain String content and differ only by element
		// name, so the QName alone decides which tag is written.
		return new JAXBElement<String>(_SummaryText_QNAME, String.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link TransmissionType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Transmission")
	public JAXBElement<TransmissionType> createTransmission(
			TransmissionType value) {
		return new JAXBElement<TransmissionType>(_Transmission_QNAME,
				TransmissionType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link HTTPType }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "HTTP")
	public JAXBElement<HTTPType> createHTTP(HTTPType value) {
		return new JAXBElement<HTTPType>(_HTTP_QNAME, HTTPType.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link AppliesToType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "AppliesTo")
	public JAXBElement<AppliesToType> createAppliesTo(AppliesToType value) {
		return new JAXBElement<AppliesToType>(_AppliesTo_QNAME,
				AppliesToType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ParticipantType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Participant")
	public JAXBElement<ParticipantType> createParticipant(
			ParticipantType value) {
		return new JAXBElement<ParticipantType>(_Participant_QNAME,
				ParticipantType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ReportType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Report")
	public JAXBElement<ReportType> createReport(ReportType value) {
		return new JAXBElement<ReportType>(_Report_QNAME, ReportType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link FTPType }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "FTPDownload")
	public JAXBElement<FTPType> createFTPDownload(FTPType value) {
		// FTPDownload and FTPUpload share FTPType, so a bare FTPType carries no element name of
		// its own; callers must pick this method or createFTPUpload to fix the tag.
		return new JAXBElement<FTPType>(_FTPDownload_QNAME, FTPType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link FTPType }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "FTPUpload")
	public JAXBElement<FTPType> createFTPUpload(FTPType value) {
		// Same content type as FTPDownload; only the QName passed here makes the output an
		// FTPUpload element.
		return new JAXBElement<FTPType>(_FTPUpload_QNAME, FTPType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link AsymmetricAlgorithmType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "AsymmetricAlgorithm")
	public JAXBElement<AsymmetricAlgorithmType> createAsymmetricAlgorithm(
			AsymmetricAlgorithmType value) {
		// The generic type, the class literal and the QName must all agree; a mismatch compiles
		// but yields an element whose declared type differs from its tag.
		return new JAXBElement<AsymmetricAlgorithmType>(
				_AsymmetricAlgorithm_QNAME, AsymmetricAlgorithmType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link InstructionType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Instruction")
	public JAXBElement<InstructionType> createInstruction(
			InstructionType value) {
		return new JAXBElement<InstructionType>(_Instruction_QNAME,
				InstructionType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ReceiveType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Receive")
	public JAXBElement<ReceiveType> createReceive(ReceiveType value) {
		return new JAXBElement<ReceiveType>(_Receive_QNAME, ReceiveType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link UploadType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Upload")
	public JAXBElement<UploadType> createUpload(UploadType value) {
		return new JAXBElement<UploadType>(_Upload_QNAME, UploadType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link SMTPType }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "SMTP")
	public JAXBElement<SMTPType> createSMTP(SMTPType value) {
		return new JAXBElement<SMTPType>(_SMTP_QNAME, SMTPType.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "DisplayText")
	public JAXBElement<String> createDisplayText(String value) {
		return new JAXBElement<String>(_DisplayText_QNAME, String.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link SigningCertificateType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "SigningCertificate")
	public JAXBElement<SigningCertificateType> createSigningCertificate(
			SigningCertificateType value) {
		// SigningCertificateType extends CertificateType, so a signing certificate can also be
		// wrapped by createCertificate; the element name chosen here is what keeps the two apart
		// on output.
		return new JAXBElement<SigningCertificateType>(
				_SigningCertificate_QNAME, SigningCertificateType.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link HashAlgorithmType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "HashAlgorithm")
	public JAXBElement<HashAlgorithmType> createHashAlgorithm(
			HashAlgorithmType value) {
		return new JAXBElement<HashAlgorithmType>(_HashAlgorithm_QNAME,
				HashAlgorithmType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link VerifyType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Verify")
	public JAXBElement<VerifyType> createVerify(VerifyType value) {
		return new JAXBElement<VerifyType>(_Verify_QNAME, VerifyType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link EncryptionCertificateType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "EncryptionCertificate")
	public JAXBElement<EncryptionCertificateType> createEncryptionCertificate(
			EncryptionCertificateType value) {
		// The declared type is passed as EncryptionCertificateType.class, which fixes the
		// element's static type; a subclass instance passed in is still accepted by the generic
		// signature.
		return new JAXBElement<EncryptionCertificateType>(
				_EncryptionCertificate_QNAME,
				EncryptionCertificateType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link CertificateType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Certificate")
	public JAXBElement<CertificateType> createCertificate(
			CertificateType value) {
		// Certificate is the base element for the signing certificate type; wrapping a subclass
		// here writes a Certificate tag, not a SigningCertificate tag.
		return new JAXBElement<CertificateType>(_Certificate_QNAME,
				CertificateType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link EvaluateTestType }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "EvaluateTest")
	public JAXBElement<EvaluateTestType> createEvaluateTest(
			EvaluateTestType value) {
		return new JAXBElement<EvaluateTestType>(_EvaluateTest_QNAME,
				EvaluateTestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link AckType }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Ack")
	public JAXBElement<AckType> createAck(AckType value) {
		// Ack is the last global element declared; each element added to the schema needs both a
		// QName constant above and a method like this one.
		return new JAXBElement<AckType>(_Ack_QNAME, AckType.class, null,
				value);
	}

}
