/*
 * Verifies a CMS SignedData signature over content that arrives in chunks. The input is either a
 * multipart/signed MIME body, whose content part and signature part this class splits itself, or a
 * signature blob (raw, PEM or Base64) whose encapsulated content the ContentParser returns through
 * write. Every content byte goes first to the active digest engines and then to the consumer. The
 * constructor picks the engines from the micalg parameter, processInput streams the data, and
 * finish must run last: it flushes buffers, reads any detached content stream, finalizes the
 * digests and matches them against the chosen SignerInfo. The getters are meaningful only after
 * finish.
 */
package RenvaVio;

import java.io.InputStream;
import java.util.Vector;

/**
 * An instance serves one message: state only moves forward, and scanner, pending, the digest
 * engines and extraCerts are never reset, so a new verifier is needed for each message.
 */
class SmimeVerifier implements MessageSink {
    /**
     * Receives every content byte after it has been digested; the final update argument is true
     * only for the piece that ends the multipart content part and for the last flush in finish.
     */
    private ContentConsumer consumer = null;
    private ContentParser parser = null;
    /**
     * Bytes the parser did not consume on the previous call, put in front of the next chunk so a
     * DER element split across chunks is parsed whole.
     */
    private byte[] pending = new byte[0];
    /**
     * Set in finish from whichever precomputed digest matches the SignedData digest algorithm;
     * stays empty until then.
     */
    private byte[] hash = new byte[0];
    /**
     * Raw bytes of the second MIME part, captured in state 4 once the closing boundary is seen and
     * converted by normalizeSignature in finish.
     */
    private byte[] detachedSignature = new byte[0];
    /**
     * The delimiter "--" plus the boundary parameter; a non-empty value switches processInput and
     * finish into multipart/signed mode.
     */
    private byte[] boundary = new byte[0];
    private X509Cert signer = null;
    /**
     * Caller-supplied certificates searched before the embedded ones; an entry whose subject is
     * "*" triggers a store lookup in findSigner.
     */
    private Vector signerCerts = null;
    /**
     * Certificates embedded in the SignedData, filled by verifyWithDigests before any signer is
     * checked.
     */
    private Vector messageCerts = null;
    /**
     * Only the engines chosen in the constructor are non-null; updateDigests feeds every non-null
     * engine and finishDigest turns a null engine into a null digest.
     */
    private DigestBase md5 = null;
    private DigestBase sha1 = null;
    private DigestBase sha256 = null;
    private DigestBase sha384 = null;
    private DigestBase sha512 = null;
    private DigestBase sha224 = null;
    /**
     * Holds multipart bytes across processInput calls until a boundary or header terminator can be
     * located in them.
     */
    private ScanBuffer scanner = new ScanBuffer();
    /**
     * Multipart parse position, 0 to 5, as listed in processInput; never decreases.
     */
    private int state = 0;
    /**
     * Certificates that follow the matched signer in the message; appended by verifySigner and not
     * cleared here.
     */
    private Vector extraCerts = new Vector();
    /**
     * Base64 sniffing runs on the first chunk only; turned off after that check or when the PEM
     * filter already selected a decoder.
     */
    private boolean checkBase64 = true;
    private Base64Decoder decoder = null;
    private PemFilter pemFilter = new PemFilter();
    /**
     * Count of content bytes held in buffer by write that the digests and consumer have not seen
     * yet.
     */
    private int bufferedLength = 0;
    /**
     * Holding area for write; its final contents are flushed in finish with the last-piece flag
     * set.
     */
    private byte[] buffer = new byte[65536];
    private String hashAlgorithm = "";
    private String smimeCapabilities = "";
    private String signingTime = "";
    private boolean canonicalize = false;
    private boolean requirePss = false;
    /**
     * When set and a listener exists, verifyWithDigests only reports signer certificates and skips
     * signature checking.
     */
    private boolean certOnly = false;
    private boolean validateChain = false;
    private String signatureAlgorithm = "";
    private EventListener listener = null;
    /**
     * Optional stream of detached content read to its end in finish; when set, the write buffer is
     * not flushed there.
     */
    private InputStream detachedContent = null;
    private TraceLog logger = null;

    /**
     * Same as the five-argument constructor with the micalg parameter honoured.
     */
    SmimeVerifier(EventListener listener, ContentConsumer consumer, Vector certs, String contentType) {
        this(listener, consumer, certs, contentType, false);
    }

    /**
     * Parses the Content-Type header to find the boundary and micalg, then creates only the digest
     * engine micalg names, or all of them when micalg is missing, unknown or ignored. For example
     * micalg "SHA-256" with boundary "xyz" gives a single sha-256 engine and the delimiter bytes
     * "--xyz".
     */
    SmimeVerifier(EventListener listener, ContentConsumer consumer, Vector certs, String contentType, boolean ignoreMicAlg) {
        this.listener = listener;
        this.consumer = consumer;
        this.signerCerts = certs;
        this.parser = new ContentParser(this);
        try {
            // Single-element arrays act as out parameters that parseContentType fills.
            String[] micAlg = new String[]{""};
            String[] boundary = new String[]{""};
            parseContentType(contentType, micAlg, boundary);
            // An empty or absent boundary leaves this.boundary empty, so processInput uses the
            // parser path instead of MIME splitting.
            if (boundary[0] != null && boundary[0].length() > 0) {
                this.boundary = PlatformUtils.toBytes("--" + boundary[0]);
                log(this.logger, 1, "VERIFY", "Input message boundary: " + boundary[0]);
            }
            // Clearing micalg forces the fallback branch, so every supported digest is computed
            // and the SignedData decides which one is used.
            if (ignoreMicAlg) {
                micAlg[0] = "";
            }
            // Names are compared without regard to case and both hyphenated and plain spellings
            // are accepted, so "SHA1" and "sha-1" both select sha1.
            if (PlatformUtils.equalsIgnoreCase(micAlg[0], "sha1") || PlatformUtils.equalsIgnoreCase(micAlg[0], "sha-1")) {
                this.sha1 = DigestFactory.create("sha1");
            } else if (PlatformUtils.equalsIgnoreCase(micAlg[0], "md5")) {
                this.md5 = DigestFactory.create("md5");
            } else if (PlatformUtils.equalsIgnoreCase(micAlg[0], "sha-256") || PlatformUtils.equalsIgnoreCase(micAlg[0], "sha256")) {
                this.sha256 = DigestFactory.create("sha-256");
            } else if (PlatformUtils.equalsIgnoreCase(micAlg[0], "sha-384") || PlatformUtils.equalsIgnoreCase(micAlg[0], "sha384")) {
                this.sha384 = DigestFactory.create("sha-384");
            } else if (PlatformUtils.equalsIgnoreCase(micAlg[0], "sha-512") || PlatformUtils.equalsIgnoreCase(micAlg[0], "sha512")) {
                this.sha512 = DigestFactory.create("sha-512");
            } else if (PlatformUtils.equalsIgnoreCase(micAlg[0], "sha-224") || PlatformUtils.equalsIgnoreCase(micAlg[0], "sha224")) {
                this.sha224 = DigestFactory.create("sha-224");
            } else {
                // No usable micalg: compute every supported digest
                this.sha1 = DigestFactory.create("sha1");
                // Failure to create md5 is tolerated; the engine stays null and its digest is
                // later passed on as null.
                try {
                    this.md5 = DigestFactory.create("md5");
                } catch (Exception e) {
                }
                this.sha256 = DigestFactory.create("sha-256");
                this.sha384 = DigestFactory.create("sha-384");
                this.sha512 = DigestFactory.create("sha-512");
                // sha-224 creation failure is likewise ignored, while failures for the other
                // algorithms fall through to the outer handler.
                try {
                    this.sha224 = DigestFactory.create("sha-224");
                } catch (Exception e) {
                }
            }
        } catch (CryptoException ex) {
            // Any CryptoException from creating an engine is reported as code 220 with the library
            // message.
            throw new ExceptionText(220, ex.getMessage());
        }
    }

    /**
     * Empty until finish has verified a signer; then the digest of the content under the signer's
     * digest algorithm.
     */
    public byte[] getHash() {
        return this.hash;
    }

    /**
     * Null until finish has matched and verified a signer certificate.
     */
    public X509Cert getSigner() {
        return this.signer;
    }

    /**
     * Must be set before finish, because verifySigner reads its size and searches it first.
     */
    public void setSignerCerts(Vector value) {
        this.signerCerts = value;
    }

    /**
     * Filled during verification with the certificates placed after the signer in the message.
     */
    public Vector getExtraCerts() {
        return this.extraCerts;
    }

    public String getHashAlgorithm() {
        return this.hashAlgorithm;
    }

    public String getSignatureAlgorithm() {
        return this.signatureAlgorithm;
    }

    public String getSmimeCapabilities() {
        return this.smimeCapabilities;
    }

    public String getSigningTime() {
        return this.signingTime;
    }

    /**
     * Applies only to the multipart content part, which is converted before it is digested and
     * passed on.
     */
    public void setCanonicalize(boolean value) {
        this.canonicalize = value;
    }

    /**
     * When set, verifySigner rejects any SignerInfo whose signature algorithm is not RSASSA-PSS.
     */
    public void setRequirePss(boolean value) {
        this.requirePss = value;
    }

    /**
     * Read completely in finish, after all processInput calls, and digested as the signed content.
     */
    public void setDetachedContent(InputStream value) {
        this.detachedContent = value;
    }

    public void setLogger(TraceLog value) {
        this.logger = value;
    }

    /**
     * Has an effect only when a listener was supplied to the constructor.
     */
    public void setCertOnly(boolean value) {
        this.certOnly = value;
    }

    /**
     * Enables chain validation of the signer against extraCerts inside verifySigner.
     */
    public void setValidateChain(boolean value) {
        this.validateChain = value;
    }

    /**
     * Accepts one chunk of input and returns how many bytes of the combined pending-plus-new data
     * the parser used; multipart mode always returns 0. Errors are wrapped as CmsException with
     * the original code kept for data and source errors and for codes 447 and 304, otherwise code
     * 196.
     */
    public int processInput(byte[] buffer, int offset, int length) {
        try {
            // Multipart mode splits the parts with a state machine whose cases fall through, so
            // one chunk can advance several states.
            if (this.boundary.length > 0) {
                // Multipart/signed: 0 = before first boundary, 1 = content headers, 2 = content,
                // 3 = signature part headers, 4 = signature part, 5 = done
                int end = offset + length;
                switch (this.state) {
                    case 0: {
                        this.scanner.append(buffer, offset, end);
                        offset = end;
                        // Until the first delimiter shows up, all bytes stay buffered and the
                        // preamble is never digested.
                        int index = this.scanner.indexOf(this.boundary);
                        if (index < 0) {
                            return 0;
                        }
                        // Drops the preamble, the delimiter and the two bytes after it; with
                        // delimiter "--xyz" found at index 10 the first 17 bytes go.
                        this.scanner.remove(0, index + this.boundary.length + 2);
                        this.state = 1;
                    }
                    case 1: {
                        this.scanner.append(buffer, offset, end);
                        offset = end;
                        // Waits for the header terminator of the content part; if the buffered
                        // bytes do not look like headers at all, the part is treated as having
                        // none and the next call starts at state 2.
                        int index = this.scanner.indexOf(ByteConstants.HEADER_END);
                        if (index < 0) {
                            if (!MimeSniffer.hasHeaders(this.scanner.toByteArray(), false)) {
                                this.state = 2;
                            }
                            return 0;
                        }
                        // The headers are digested and forwarded only when they look like MIME
                        // headers and the next delimiter does not start before their terminator;
                        // otherwise they stay in the scanner and are handled as content.
                        if (MimeSniffer.hasHeaders(this.scanner.toByteArray(), true)
                                && ScanBuffer.search(this.scanner.toByteArray(), this.boundary) >= index) {
                            byte[] headers = this.scanner.copyRange(0, index + ByteConstants.HEADER_END.length);
                            this.scanner.remove(0, index + ByteConstants.HEADER_END.length);
                            // Part headers belong to the signed content, so they are digested
                            // along with the body.
                            updateDigests(headers);
                            this.consumer.update(headers, 0, headers.length, false);
                        }
                        this.state = 2;
                    }
                    // Streams the content part, holding back enough bytes that a delimiter split
                    // across chunks is still found.
                    case 2: {
                        this.scanner.append(buffer, offset, end);
                        offset = end;
                        int index = this.scanner.indexOf(this.boundary);
                        if (index < 0) {
                            // Holds back delimiter length plus two bytes; with "--xyz" and 100
                            // buffered bytes, 93 are digested and forwarded and 7 wait for the
                            // next chunk.
                            if (this.scanner.size() > this.boundary.length + 2) {
                                byte[] part = this.scanner.copyRange(0, this.scanner.size() - (this.boundary.length + 2));
                                // Length taken before canonicalization, since canonicalizing can
                                // grow the array while the scanner must drop only the original
                                // bytes.
                                int partLength = part.length;
                                if (this.canonicalize) {
                                    part = canonicalize(part);
                                }
                                updateDigests(part);
                                this.scanner.remove(0, partLength);
                                this.consumer.update(part, 0, part.length, false);
                            }
                            return 0;
                        }
                        // The two bytes right before the delimiter are left out of the digested
                        // content; everything through the delimiter and the two bytes after it is
                        // removed.
                        if (index > 1) {
                            byte[] part = this.scanner.copyRange(0, index - 2);
                            if (this.canonicalize) {
                                part = canonicalize(part);
                            }
                            updateDigests(part);
                            this.scanner.remove(0, index + this.boundary.length + 2);
                            // This update carries the last-piece flag because the content part
                            // ends at this delimiter.
                            this.consumer.update(part, 0, part.length, true);
                        }
                        this.state = 3;
                    }
                    // Skips the signature part headers; nothing in them is digested or forwarded.
                    case 3: {
                        this.scanner.append(buffer, offset, end);
                        offset = end;
                        int index = this.scanner.indexOf(ByteConstants.HEADER_END);
                        if (index < 0) {
                            return 0;
                        }
                        this.scanner.remove(0, index + 4);
                        this.state = 4;
                        break;
                    }
                    // Signature bytes accumulate in the scanner until the closing delimiter
                    // appears.
                    case 4:
                        break;
                    default:
                        return 0;
                }
                this.scanner.append(buffer, offset, end);
                int index = this.scanner.indexOf(this.boundary);
                if (index >= 0) {
                    // Everything before the closing delimiter is the signature text, normalized
                    // later in finish; state 5 makes any further input be ignored.
                    this.detachedSignature = this.scanner.copyRange(0, index);
                    this.state = 5;
                }
                return 0;
            }
            // The PEM filter may strip armor lines and hand back a different array, offset and
            // length; an empty result means the chunk held only armor.
            if (this.pemFilter.filter(buffer, offset, length)) {
                buffer = this.pemFilter.getData();
                offset = this.pemFilter.getOffset();
                length = this.pemFilter.getLength();
                if (length == 0) {
                    return 0;
                }
                if (this.pemFilter.isPem()) {
                    log(this.logger, 1, "INFO", "Input message PEM encoded");
                }
                // PEM content is always Base64, so the decoder is created once and sniffing is
                // turned off.
                if (this.decoder == null && this.pemFilter.isPem()) {
                    this.checkBase64 = false;
                    this.decoder = new Base64Decoder();
                }
            }
            // The first chunk alone decides whether the whole stream is Base64; later chunks are
            // never re-sniffed.
            if (this.checkBase64) {
                if (MimeSniffer.isBase64(buffer, offset, length)) {
                    log(this.logger, 1, "INFO", "Input message Base64 encoded");
                    this.decoder = new Base64Decoder();
                }
                this.checkBase64 = false;
            }
            // Decoded output replaces the chunk, so offset and length are reset to cover the new
            // array.
            if (this.decoder != null) {
                buffer = this.decoder.decode(buffer, offset, length);
                offset = 0;
                length = buffer.length;
            }
            // Unparsed leftovers come first so the parser sees a contiguous byte sequence.
            byte[] consumed = new byte[this.pending.length + length];
            System.arraycopy(this.pending, 0, consumed, 0, this.pending.length);
            System.arraycopy(buffer, offset, consumed, this.pending.length, length);
            // parse returns the index just past the last byte it consumed; the remainder becomes
            // the new pending bytes.
            int end = this.parser.parse(consumed, 0);
            this.pending = new byte[consumed.length - end];
            System.arraycopy(consumed, end, this.pending, 0, consumed.length - end);
            return end;
        } catch (Exception ex) {
            if (ex instanceof DataException) {
                throw (DataException) ex;
            }
            if (ex instanceof SourceException) {
                throw (SourceException) ex;
            }
            if (ex instanceof ExceptionText && ((ExceptionText) ex).getCode() == 447) {
                throw new CmsException(ex, 447, "Missing data.");
            }
            if (ex instanceof ExceptionText && ((ExceptionText) ex).getCode() == 304) {
                throw new CmsException(ex, 304, ExceptionText.describe(ex));
            }
            throw new CmsException(ex, 196, "Signature is not a correct PKCS7 signature.");
        }
    }

    /**
     * Completes verification: flushes the PEM filter and buffered content, hands a multipart
     * signature to the parser, reads the detached stream, finalizes the digests and verifies.
     * Results go into hash, signer and the other fields; any error becomes a CmsException with its
     * code kept or code 196.
     */
    public void finish() {
        try {
            // Bytes the PEM filter still holds are run through processInput so the parser can
            // finish the structure.
            byte[] ending = this.pemFilter.flush();
            if (ending != null) {
                processInput(ending, 0, ending.length);
            }
            // The last held content from write is digested and forwarded with the last-piece flag;
            // skipped when a detached stream supplies the content.
            if (this.bufferedLength > 0 && this.detachedContent == null) {
                updateDigests(this.buffer, 0, this.bufferedLength);
                this.consumer.update(this.buffer, 0, this.bufferedLength, true);
            }
            if (this.boundary.length > 0) {
                log(this.logger, 3, "VERIFY", "Detach message signature:  (" + this.detachedSignature.length + ") " + PlatformUtils.toHex(this.detachedSignature));
                // Multipart signature text may be Base64 or binary; normalizeSignature settles
                // that before the parser gets it.
                this.detachedSignature = normalizeSignature(this.detachedSignature);
                this.parser.setDetachedData(this.detachedSignature);
            }
            // Detached content is read in 64 KiB blocks until read returns zero or less, each
            // block digested and forwarded with the flag false.
            if (this.detachedContent != null) {
                ending = new byte[65536];
                while (true) {
                    int bytesRead = this.detachedContent.read(ending);
                    if (bytesRead <= 0) {
                        break;
                    }
                    updateDigests(ending, 0, bytesRead);
                    this.consumer.update(ending, 0, bytesRead, false);
                }
            }
            // Each digest is finalized exactly once here, after all content has been fed; engines
            // not created yield null.
            VerifyResult signature = verifyWithDigests(this.parser, this.listener, finishDigest(this.md5), finishDigest(this.sha1), finishDigest(this.sha256), finishDigest(this.sha384), finishDigest(this.sha512), finishDigest(this.sha224));
            this.hashAlgorithm = signature.hashAlgorithm;
            this.hash = signature.hash;
            this.signer = signature.signer;
            this.smimeCapabilities = signature.smimeCapabilities;
            this.signatureAlgorithm = signature.signatureAlgorithm;
            this.signingTime = signature.signingTime;
        } catch (Exception ex) {
            if (ex instanceof ExceptionText) {
                ExceptionText e = (ExceptionText) ex;
                throw new CmsException(e, e.getCode(), e.getMessage());
            }
            throw new CmsException(ex, 196, ExceptionText.describe(ex));
        }
    }

    /**
     * Verifies a signature over content held entirely in memory, using a fresh parser with no sink
     * and all six digests computed directly over the content. Results are returned rather than
     * stored, though messageCerts and extraCerts of this instance are still updated.
     */
    public VerifyResult verifyDetached(byte[] detached, byte[] signature) {
        try {
            ContentParser parser = new ContentParser(null);
            parser.setDetachedData(signature);
            return verifyWithDigests(parser, null, DigestFactory.digest("md5", detached), DigestFactory.digest("sha1", detached), DigestFactory.digest("sha-256", detached), DigestFactory.digest("sha-384", detached), DigestFactory.digest("sha-512", detached), DigestFactory.digest("sha-224", detached));
        } catch (Exception e) {
            if (e instanceof ExceptionText) {
                ExceptionText ve = (ExceptionText) e;
                throw new CmsException(ve, ve.getCode(), ve.getMessage());
            }
            throw new CmsException(e, 196, ExceptionText.describe(e));
        }
    }

    /**
     * Checks the parsed structure and verifies the signers with the given precomputed digests.
     * Preconditions are a finished parse, SignedData content, at least one SignerInfo and exactly
     * one digest algorithm; breaking any throws a CmsException before a signer is tried.
     */
    private VerifyResult verifyWithDigests(ContentParser parser, EventListener listener, byte[] md5, byte[] sha1, byte[] sha256, byte[] sha384, byte[] sha512, byte[] sha224) {
        if (!parser.finished) {
            throw new CmsException(447, "No more data.");
        }
        if (!(parser.contentInfo.content instanceof SignedData)) {
            throw new CmsException(196, "Signature is not a correct PKCS7 signature.");
        }
        SignedData signedData = (SignedData) parser.contentInfo.content;
        // messageCerts is filled here because verifySigner and recordSignerCerts both search it.
        this.messageCerts = collectCerts(signedData);
        if (signedData.signerInfos.size() <= 0) {
            throw new CmsException(196, "Message was signed by multiple signers, or none.");
        }
        if (signedData.digestAlgorithms.size() != 1) {
            throw new CmsException(196, "Signed message contained multiple message digests, or else none.");
        }
        // Certificate-only mode needs a listener to report to; it returns an empty result with no
        // signature check.
        if (this.certOnly && listener != null) {
            recordSignerCerts(signedData);
            return new VerifyResult();
        }
        // Logging failures are swallowed so a malformed structure in the log path cannot stop
        // verification.
        try {
            logCertificates(this.logger, "VERIFY", signedData);
            logSignerInfos(this.logger, "VERIFY", signedData);
        } catch (Exception e) {
        }
        if (signedData.signerInfos.size() == 1) {
            return verifySigner(parser, 0, listener, md5, sha1, sha256, sha384, sha512, sha224);
        }
        // With several signers the first one that verifies wins; if all fail the error from signer
        // 0 is thrown. For three signers where 0 and 1 fail and 2 verifies, the result of 2 is
        // returned.
        CmsException firstError = null;
        int i = 0;
        while (i < signedData.signerInfos.size()) {
            try {
                return verifySigner(parser, i, listener, md5, sha1, sha256, sha384, sha512, sha224);
            } catch (CmsException ce) {
                if (i == 0) {
                    firstError = ce;
                }
                i++;
            }
        }
        throw firstError;
    }

    /**
     * Reports each SignerInfo's issuer, serial, key identifier and matched certificate bytes to
     * the listener, searching only the embedded certificates with no store lookup.
     */
    private void recordSignerCerts(SignedData signedData) {
        byte[] certData = ByteConstants.EMPTY_BYTES;
        for (int i = 0; i < signedData.signerInfos.size(); i++) {
            SignerInfo info = (SignerInfo) signedData.signerInfos.get(i);
            String name = DnFormatter.formatName(info.issuerAndSerial.issuer.name);
            String serial = PlatformUtils.toHex(info.issuerAndSerial.serialNumber.contents);
            byte[] ski = info.subjectKeyId.contents;
            ExceptionText[] outcome = new ExceptionText[]{null};
            X509Cert cert = findSigner(name, serial, ski, this.messageCerts, false, this.logger, outcome);
            // A lookup error stops the report at this signer.
            if (outcome[0] != null) {
                throw outcome[0];
            }
            if (cert != null) {
                certData = cert.getBytes();
            }
            if (this.listener != null) {
                this.listener.onSigner(name, serial, PlatformUtils.toHex(ski), certData);
            }
        }
    }

    /**
     * Writes every embedded certificate, plain or extended, to the trace log; does nothing unless
     * logging is enabled at level 2 or higher.
     */
    public static void logCertificates(TraceLog logText, String description, SignedData data) {
        if (logText != null && logText.getLevel() >= 2 && logText.isEnabled()) {
            log(logText, 2, description, "Certificate count: " + data.certificates.size());
            for (int i = 0; i < data.certificates.size(); i++) {
                CertChoice choice = (CertChoice) data.certificates.get(i);
                log(logText, 2, description, "-----BEGIN Certificate " + i + "-----");
                if (choice.certificate != null) {
                    log(logText, 2, description, "CertInfoType Certificate");
                    logCertificate(logText, description, choice.certificate);
                } else if (choice.extendedCertificate != null) {
                    log(logText, 2, description, "CertInfoType ExtendedCertificate");
                    CompositeDecoder extended = choice.extendedCertificate;
                    log(logText, 2, description, "CMSVersion      : " + extended.firstStage.version.value);
                    logCertificate(logText, description, extended.firstStage.certificate);
                    log(logText, 2, description, "UnauthAttributes: " + PlatformUtils.toHex(extended.firstStage.unauthAttributes.contents));
                    log(logText, 2, description, "SignatureAlg    : " + extended.secondStage.algorithm.oid + " (" + AlgorithmNames.signatureName(extended.secondStage.algorithm.oid) + ")");
                    log(logText, 2, description, "SignatureVal    : (" + extended.thirdStage.contents.length + " bytes) " + PlatformUtils.toHex(extended.thirdStage.contents));
                }
                log(logText, 2, description, "-----END Certificate " + i + "-----");
            }
        }
    }

    /**
     * Logs the fields of one certificate; gated by the same level-2 check as its callers.
     */
    private static void logCertificate(TraceLog logText, String description, X509Struct cert) {
        if (logText != null && logText.getLevel() >= 2 && logText.isEnabled()) {
            TbsCertificate tbs = cert.tbsCertificate;
            log(logText, 2, description, "Version          : " + ((IntegerValue) tbs.version.inner).value);
            log(logText, 2, description, "Issuer           : " + DnFormatter.normalizeDn(DnFormatter.formatName(tbs.issuer.name)));
            log(logText, 2, description, "SerialNumber     : " + PlatformUtils.toHex(tbs.serialNumber.contents));
            log(logText, 2, description, "Subject          : " + DnFormatter.formatName(tbs.subject.name));
            log(logText, 2, description, "ValidityFrom     : " + tbs.validity.notBefore.getTime());
            log(logText, 2, description, "ValidityTo       : " + tbs.validity.notAfter.getTime());
            log(logText, 2, description, "PublicKeyAlg     : " + tbs.publicKeyInfo.algorithm.algorithm.oid + DnFormatter.keyAlgName(tbs.publicKeyInfo.algorithm.algorithm.oid));
            if (tbs.issuerUniqueId.isPresent()) {
                log(logText, 2, description, "IssuerUniqueID   : " + PlatformUtils.toHex(tbs.issuerUniqueId.contents));
            }
            if (tbs.subjectUniqueId.isPresent()) {
                log(logText, 2, description, "SubjectUniqueID  : " + PlatformUtils.toHex(tbs.subjectUniqueId.contents));
            }
            if (tbs.extensions.isPresent()) {
                log(logText, 2, description, "Extensions       : " + PlatformUtils.toHex(tbs.extensions.contents));
            }
            log(logText, 2, description, "SignatureAlg     : " + cert.signatureAlgorithm.algorithm.oid + " (" + AlgorithmNames.signatureName(cert.signatureAlgorithm.algorithm.oid) + ")");
            log(logText, 2, description, "SignatureVal     : (" + cert.signature.contents.length + " bytes) " + PlatformUtils.toHex(cert.signature.contents));
        }
    }

    /**
     * Logs each SignerInfo, identified by key identifier when one is present and by issuer and
     * serial otherwise, plus its signed attributes and PSS parameters.
     */
    public static void logSignerInfos(TraceLog logText, String description, SignedData data) {
        if (logText != null && logText.getLevel() >= 2 && logText.isEnabled()) {
            log(logText, 2, description, "SignerInfo count : " + data.signerInfos.size());
            for (int i = 0; i < data.signerInfos.size(); i++) {
                SignerInfo info = (SignerInfo) data.signerInfos.get(i);
                log(logText, 2, description, "-----BEGIN SignerInfo " + i + "-----");
                log(logText, 2, description, "CMSVersion   : " + info.version.value);
                if (info.subjectKeyId.contents.length > 0) {
                    log(logText, 2, description, "SubjectKeyIdentifier : " + PlatformUtils.toHex(info.subjectKeyId.contents));
                } else {
                    log(logText, 2, description, "Issuer       : " + DnFormatter.formatName(info.issuerAndSerial.issuer.name));
                    log(logText, 2, description, "SerialNumber : " + PlatformUtils.toHex(info.issuerAndSerial.serialNumber.contents));
                }
                log(logText, 2, description, "DigestAlg    : " + info.digestAlgorithm.algorithm.oid + " (" + AlgorithmNames.toJavaName(info.digestAlgorithm.algorithm.oid) + ")");
                if (info.signedAttributes.isPresent()) {
                    for (int j = 0; j < info.signedAttributes.size(); j++) {
                        SignedAttribute attribute = (SignedAttribute) info.signedAttributes.get(j);
                        DerObject value = attribute.values.get(0);
                        // The message digest attribute is decoded as an OCTET STRING so its raw
                        // digest is logged instead of the DER encoding.
                        if (attribute.type.oid.equals("1.2.840.113549.1.9.4")) {
                            OctetString digest = new OctetString();
                            digest.decode(value.getEncoded());
                            log(logText, 2, description, "Signed digest: " + PlatformUtils.toHex(digest.contents));
                        } else {
                            log(logText, 2, description, "SignedAttr " + j + " : (" + attribute.type.oid + ") " + PlatformUtils.toHex(value.getEncoded()));
                        }
                    }
                }
                log(logText, 2, description, "SignatureAlg : " + info.signatureAlgorithm.algorithm.oid + " (" + AlgorithmNames.signatureName(info.signatureAlgorithm.algorithm.oid) + ") ");
                if (info.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.10")) {
                    // PSS parameters are cast directly; the parser is relied on to have built
                    // PssParams for this OID.
                    PssParams params = (PssParams) info.signatureAlgorithm.parameters;
                    log(logText, 2, description, "PSS sigAlgorithm:     " + params.hashAlgorithm.algorithm.oid);
                    log(logText, 2, description, "PSS maskGenAlgorithm: " + params.maskGenAlgorithm.digestAlgorithm.algorithm.oid);
                    log(logText, 2, description, "PSS saltLength:       " + params.saltLength.value);
                }
                log(logText, 2, description, "SignatureVal : (" + info.signature.contents.length + " bytes) " + PlatformUtils.toHex(info.signature.contents));
                if (info.unsignedAttributes.isPresent()) {
                    log(logText, 2, description, "UnsignedAttrs:  (" + info.unsignedAttributes.contents.length + " bytes) " + PlatformUtils.toHex(info.unsignedAttributes.contents));
                }
                log(logText, 2, description, "-----END SignerInfo " + i + "-----");
            }
        }
    }

    /**
     * Verifies one SignerInfo: checks algorithms, builds the issuer string, finds the signer
     * certificate, optionally validates the chain, checks the message digest attribute and finally
     * the signature with the certificate's key. Any failure is thrown as CmsException with the
     * original code or 196.
     */
    private VerifyResult verifySigner(ContentParser parser, int signerIndex, EventListener listener, byte[] md5, byte[] sha1, byte[] sha256, byte[] sha384, byte[] sha512, byte[] sha224) {
        try {
            VerifyResult result = new VerifyResult();
            SignedData sd = (SignedData) parser.contentInfo.content;
            AlgorithmIdentifier algoId = (AlgorithmIdentifier) sd.digestAlgorithms.get(0);
            SignerInfo si = (SignerInfo) sd.signerInfos.get(signerIndex);
            // The signer's digest algorithm must equal the single algorithm listed for the
            // SignedData, since only that one picks the precomputed digest.
            if (!si.digestAlgorithm.algorithm.oid.equals(algoId.algorithm.oid)) {
                throw new CmsException(220, "Mismatch in message digest algorithm information.");
            }
            result.signatureAlgorithm = AlgorithmNames.signatureName(si.signatureAlgorithm.algorithm.oid);
            boolean isPSS = si.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.10");
            // A value of -1 stays for non-PSS signatures and is passed through to the verify call.
            int saltLen = -1;
            if (isPSS) {
                saltLen = ((PssParams) si.signatureAlgorithm.parameters).saltLength.value;
            } else if (this.requirePss) {
                throw new ExceptionText(192, "S/MIME message was not signed with RSASSA-PSS.");
            }
            // Only the fixed list of RSA and EC signature algorithm OIDs, or PSS, is accepted;
            // anything else is rejected with code 220.
            if (!si.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.1") && !si.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.4")
                    && !si.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.5") && !si.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.11")
                    && !si.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.12") && !si.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.13")
                    && !si.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.14") && !si.signatureAlgorithm.algorithm.oid.equals("1.2.840.10045.2.1")
                    && !si.signatureAlgorithm.algorithm.oid.equals("1.2.840.10045.4.1") && !si.signatureAlgorithm.algorithm.oid.equals("1.2.840.10045.4.3.1")
                    && !si.signatureAlgorithm.algorithm.oid.equals("1.2.840.10045.4.3.2") && !si.signatureAlgorithm.algorithm.oid.equals("1.2.840.10045.4.3.3")
                    && !si.signatureAlgorithm.algorithm.oid.equals("1.2.840.10045.4.3.4") && !isPSS) {
                throw new CmsException(220, "Message digest was encrypted with unknown algorithm: " + si.signatureAlgorithm.algorithm.oid);
            }
            // Upper-case hex serial used for matching, listener reports and error messages.
            String serial = PlatformUtils.toHex(si.issuerAndSerial.serialNumber.contents).toUpperCase();
            byte[] signature = si.signature.contents;
            // Rebuilds the issuer DN as "name=value" pairs joined by ", " in RDN order, using the
            // short name from DnFormatter where it has one and the dotted OID otherwise.
            Vector rdnSequence = si.issuerAndSerial.issuer.name.rdns;
            String issuer = "";
            for (int i = 0; i < rdnSequence.size(); i++) {
                Vector rdnEntry = ((RelativeName) rdnSequence.get(i)).attributes;
                for (int j = 0; j < rdnEntry.size(); j++) {
                    NameAttribute atv = (NameAttribute) rdnEntry.get(j);
                    String oid = atv.type.oid;
                    String value;
                    // Tag 30 values are decoded as UTF-16BE, tag 12 values as UTF-8, and all other
                    // string types as ASCII.
                    if (atv.value.tag == 30) {
                        value = PlatformUtils.decodeString(atv.value.contents, "UTF-16BE");
                    } else if (atv.value.tag == 12) {
                        value = PlatformUtils.decodeUtf8(atv.value.contents);
                    } else {
                        value = PlatformUtils.decodeAscii(atv.value.contents);
                    }
                    // A value containing a comma is wrapped in double quotes, so A,B becomes "A,B"
                    // and the ", " join stays unambiguous.
                    if (value.indexOf(",") >= 0) {
                        value = "\"" + value + "\"";
                    }
                    if (DnFormatter.oidToName(oid) != null) {
                        oid = DnFormatter.oidToName(oid);
                    }
                    issuer = issuer + (issuer.length() > 0 ? ", " : "") + oid + "=" + value;
                }
            }
            byte[] ski = si.subjectKeyId.contents;
            ExceptionText[] outcome = new ExceptionText[]{null};
            // signerCerts must be non-null here, because its size is read before the search.
            log(this.logger, 1, "VERIFY", "Attempting to find a matching certificate in SignerCerts. SignerCerts count: " + this.signerCerts.size());
            X509Cert certificate = findSigner(issuer, serial, ski, this.signerCerts, true, this.logger, outcome);
            // Embedded certificates are searched only when the caller supplied none; supplied
            // certificates take priority.
            if (certificate == null && this.signerCerts.size() == 0) {
                log(this.logger, 1, "VERIFY", "Attempting to find a matching certificate in signature (" + DnFormatter.normalizeDn(issuer) + ")");
                certificate = findSigner(issuer, serial, ski, this.messageCerts, false, this.logger, outcome);
            }
            // The listener learns the signer identity even when no certificate matched, in which
            // case it gets empty certificate bytes.
            if (listener != null) {
                byte[] certBytes = PlatformUtils.toBytes(certificate == null ? ByteConstants.EMPTY_BYTES : certificate.getEncoded());
                listener.onSigner(issuer, serial, PlatformUtils.toHex(ski).toUpperCase(), certBytes);
            }
            if (certificate == null) {
                log(this.logger, 1, "VERIFY", "Could not find certificate in signature, check SignerCerts again");
                certificate = findSigner(issuer, serial, ski, this.signerCerts, true, this.logger, outcome);
            }
            // Picks the most specific error: a store lookup failure first, then a mismatch against
            // supplied certificates, then a mismatch against embedded ones (both 201), and 198
            // when no certificate was available at all.
            if (certificate == null) {
                if (outcome[0] != null) {
                    throw outcome[0];
                }
                if (this.signerCerts != null && this.signerCerts.size() > 0) {
                    throw new CmsException(201, "The certificate specified does not match the signature. The expected certificate's serial number is: " + serial + ".");
                }
                if (this.messageCerts != null && this.messageCerts.size() != 0) {
                    throw new CmsException(201, "Could not find a certificate matching the signature. The expected certificate's serial number is: " + serial + ".");
                }
                throw new CmsException(198, "A certificate was not provided, and was not included in the signed message. The expected certificate's serial number is: " + serial + ".");
            }
            log(this.logger, 1, "VERIFY", "Matched Issuer      : " + DnFormatter.normalizeDn(issuer));
            log(this.logger, 1, "VERIFY", "Matched SerialNumber: " + PlatformUtils.toHex(si.issuerAndSerial.serialNumber.contents));
            // Certificates that follow the signer in the message are kept as extra (chain) certificates
            boolean justFound = false;
            // Embedded certificates after the signer, compared by serial, count as extra; for
            // message certificates A, S, B, C with signer S, B and C are added.
            for (int i = 0; i < this.messageCerts.size(); i++) {
                X509Cert cert = (X509Cert) this.messageCerts.get(i);
                if (justFound) {
                    this.extraCerts.add(cert);
                }
                if (cert.getSerialNumber().equals(certificate.getSerialNumber())) {
                    justFound = true;
                }
            }
            // The chain is built only from extraCerts, so certificates placed before the signer in
            // the message are not used.
            if (this.validateChain) {
                String[] message = new String[1];
                String[] errorText = new String[1];
                Vector chain = new Vector();
                for (int i = 0; i < this.extraCerts.size(); i++) {
                    chain.add(PlatformUtils.toChainEntry(((X509Cert) this.extraCerts.get(i)).getData()));
                }
                // A non-zero status fails verification with code 280; a warning message alone is
                // reported through the listener without failing.
                int status = DnFormatter.validateChain(certificate, chain, "", "", 0, null, null, message, errorText);
                if (listener != null && !PlatformUtils.isNullOrEmpty(message[0])) {
                    listener.onWarning(280, message[0]);
                }
                if (status != 0) {
                    throw new ExceptionText(280, errorText[0]);
                }
            }
            // The certificate is decoded again to reach its public key structure.
            X509Struct encoded = new X509Struct();
            encoded.decode(certificate.getEncoded());
            DerObject publicKey = encoded.tbsCertificate.publicKeyInfo.publicKey;
            // Maps the digest OID to a short name and takes the matching precomputed digest; an
            // engine not created in the constructor leaves result.hash null.
            String hashAlgo = AlgorithmNames.shortName(algoId.algorithm.oid);
            if (hashAlgo.equals("md5")) {
                result.hashAlgorithm = "md5";
                result.hash = md5;
            } else if (hashAlgo.equals("sha1")) {
                result.hashAlgorithm = "sha1";
                result.hash = sha1;
            } else if (hashAlgo.equals("sha256")) {
                result.hashAlgorithm = "sha-256";
                result.hash = sha256;
            } else if (hashAlgo.equals("sha384")) {
                result.hashAlgorithm = "sha-384";
                result.hash = sha384;
            } else if (hashAlgo.equals("sha512")) {
                result.hashAlgorithm = "sha-512";
                result.hash = sha512;
            } else {
                if (!hashAlgo.equals("sha224")) {
                    throw new CmsException(196, "Unsupported hash algorithm: " + algoId.algorithm.oid);
                }
                result.hashAlgorithm = "sha-224";
                result.hash = sha224;
            }
            // A copy is used so later steps cannot change the stored result hash.
            byte[] computedHash = PlatformUtils.copyOf(result.hash);
            log(this.logger, 2, "VERIFY", "Computed hash: " + PlatformUtils.toHex(computedHash));
            byte[] hashToVerify;
            // Without signed attributes the signature covers the content digest directly.
            if (!si.signedAttributes.present) {
                hashToVerify = computedHash;
            } else {
                // Signed attributes are digested with the DER SET tag instead of the implicit [0] tag
                byte[] authAttrs = si.signedAttributes.getEncoded();
                authAttrs[0] = 49;
                // The re-tagged attribute encoding is hashed with the same digest algorithm as the
                // content.
                hashToVerify = digestBytes(authAttrs, algoId.algorithm.oid);
                boolean matched = false;
                for (int i = 0; i < si.signedAttributes.size(); i++) {
                    // The message digest attribute must hold exactly one value, and it must equal
                    // the computed content digest byte for byte.
                    if (((SignedAttribute) si.signedAttributes.get(i)).type.oid.equals("1.2.840.113549.1.9.4")) {
                        SetOfValues values = ((SignedAttribute) si.signedAttributes.get(i)).values;
                        if (values.size() != 1) {
                            throw new CmsException(196, "Could not find Message Digest in authenticatedAttributes.");
                        }
                        DerObject attr = values.get(0);
                        OctetString digest = new OctetString();
                        digest.decode(attr.getEncoded());
                        if (!bytesEqual(digest.contents, computedHash)) {
                            throw new CmsException(196, "Message digest mismatch in signature.");
                        }
                        matched = true;
                    } else if (((SignedAttribute) si.signedAttributes.get(i)).type.oid.equals("1.2.840.113549.1.9.15")) {
                        SetOfValues values = ((SignedAttribute) si.signedAttributes.get(i)).values;
                        if (values.size() >= 1) {
                            result.smimeCapabilities = parseIssuers(values.get(0).contents);
                        }
                    } else if (((SignedAttribute) si.signedAttributes.get(i)).type.oid.equals("1.2.840.113549.1.9.5")) {
                        SetOfValues values = ((SignedAttribute) si.signedAttributes.get(i)).values;
                        if (values.size() >= 1) {
                            DerObject attrValue = values.get(0);
                            TimeValue time = new TimeValue();
                            time.decode(attrValue.getEncoded());
                            // A signing time that cannot be converted only raises a warning (code
                            // 192) and is logged; verification goes on.
                            try {
                                result.signingTime = time.getTime();
                            } catch (ExceptionText ex) {
                                if (listener != null) {
                                    listener.onWarning(192, ex.getMessage());
                                }
                                log(this.logger, 1, "VERIFY", ex.getMessage());
                            }
                        }
                    }
                }
                // Signed attributes without a message digest attribute are rejected, as the
                // content would otherwise be unbound.
                if (!matched) {
                    throw new CmsException(196, "Unable to find message digest in signature.");
                }
            }
            Object key;
            // An EC key takes its curve from the algorithm parameters and its point from the key
            // bits; every other key is read as an RSA modulus and exponent sequence.
            if (encoded.tbsCertificate.publicKeyInfo.algorithm.algorithm.oid.equals("1.2.840.10045.2.1")) {
                EcPublicKey eccKey = new EcPublicKey();
                eccKey.setCurve(((EcParameters) encoded.tbsCertificate.publicKeyInfo.algorithm.parameters).oid);
                eccKey.setPoint(publicKey.contents);
                key = eccKey;
            } else {
                RsaPublicKey rsaKey = new RsaPublicKey();
                rsaKey.exponent = ((RsaKeySequence) publicKey).publicExponent.contents;
                rsaKey.modulus = ((RsaKeySequence) publicKey).modulus.contents;
                key = rsaKey;
            }
            // Verification is tried with the final argument true and, on failure, once more with
            // it false; only a double failure is reported as an invalid signature.
            boolean valid = DigestFactory.verify(key, signature, hashToVerify, hashAlgo, isPSS, hashAlgo, saltLen, true);
            if (!valid) {
                valid = DigestFactory.verify(key, signature, hashToVerify, hashAlgo, isPSS, hashAlgo, saltLen, false);
            }
            if (!valid) {
                throw new CmsException(196, "Signature is not valid!");
            }
            // signer is set only after the signature check has passed.
            result.signer = certificate;
            log(this.logger, 2, "VERIFY", "Matched SignerInfo index: " + signerIndex);
            return result;
        } catch (Exception ex2) {
            if (ex2 instanceof ExceptionText) {
                ExceptionText e = (ExceptionText) ex2;
                throw new CmsException(e, e.getCode(), e.getMessage());
            }
            throw new CmsException(ex2, 196, ExceptionText.describe(ex2));
        }
    }

    /**
     * Wraps each embedded certificate as an X509Cert, taking the inner certificate of an extended
     * one; empty entries are skipped with a warning when a listener exists.
     */
    private Vector collectCerts(SignedData data) {
        Vector temp = new Vector();
        for (int i = 0; i < data.certificates.size(); i++) {
            CertChoice choice = (CertChoice) data.certificates.get(i);
            if (choice.certificate != null) {
                temp.add(new X509Cert(choice.certificate.getEncoded()));
            } else if (choice.extendedCertificate != null) {
                temp.add(new X509Cert(choice.extendedCertificate.firstStage.certificate.getEncoded()));
            } else if (this.listener != null) {
                this.listener.onWarning(196, "Signed content contained an empty certificate.");
            }
        }
        return temp;
    }

    /**
     * Returns the first certificate whose normalized issuer and serial match, or whose key
     * identifier equals a non-empty ski; null for a null or empty list. With checkListener, an
     * unmatched search falls back to a "*" store entry, and a failed store load records the error
     * in outcome and returns null.
     */
    private X509Cert findSigner(String issuer, String serial, byte[] ski, Vector certs, boolean checkListener, TraceLog logText, ExceptionText[] outcome) {
        if (certs == null || certs.size() == 0) {
            return null;
        }
        X509Cert signer = null;
        String currentIssuer = DnFormatter.normalizeDn(issuer);
        for (int i = 0; i < certs.size(); i++) {
            X509Cert cert = (X509Cert) certs.get(i);
            if (logText != null && logText.getLevel() >= 2 && logText.isEnabled()) {
                XmlStringBuilder message = new XmlStringBuilder();
                message.appendFormatted("SignerCert issuer: %s, serialNumber: %s\r\n", DnFormatter.normalizeDn(cert.getIssuer()), cert.getSerialNumber());
                message.appendFormat("SignerInfo issuer: %s, serialNumber: %s", DnFormatter.normalizeDn(currentIssuer), serial);
                log(logText, 2, "VERIFY", message.build());
            }
            String curSerial = cert.getSerialNumber();
            // Odd-length serials get a leading zero so hex forms compare evenly; "ABC" becomes
            // "0ABC".
            if (curSerial.length() % 2 == 1) {
                curSerial = "0" + curSerial;
            }
            if (cert != null && (DnFormatter.normalizeDn(cert.getIssuer()).equals(currentIssuer) && DnFormatter.sameSerial(PlatformUtils.normalizeHex(serial), PlatformUtils.normalizeHex(curSerial))
                    || ski != null && ski.length > 0 && bytesEqual(cert.getSubjectKeyId(), ski))) {
                signer = cert;
                break;
            }
        }
        if (checkListener && signer == null) {
            // A "*" entry stands for a certificate store to search by issuer and serial number
            for (int i2 = 0; i2 < certs.size(); i2++) {
                X509Cert cert2 = (X509Cert) certs.get(i2);
                // The first "*" entry is filled from the store and returned as the signer; later
                // "*" entries are not tried.
                if (cert2 != null && cert2.getSubject().equals("*")) {
                    try {
                        cert2.loadFromStore(currentIssuer, serial);
                        return cert2;
                    } catch (Exception e) {
                        outcome[0] = new CmsException(201, "The certificate was not found in the specified store. The expected certificate's serial number is: " + serial + ".");
                        return null;
                    }
                }
            }
        }
        return signer;
    }

    /**
     * Reads a concatenation of DER SEQUENCE elements, maps the first OID of each to an algorithm
     * name and returns the distinct names in order, joined by commas. Elements with OIDs X, Y, X
     * give "nameX,nameY"; an empty input gives "".
     */
    private static String parseIssuers(byte[] data) {
        Vector algorithms = new Vector();
        byte[] buf = data;
        while (buf.length > 0) {
            DerReader scanner = new DerReader(buf);
            scanner.readTag();
            // Stops at the first element whose tag lacks the 0x10 bit or whose encoded length runs
            // past the remaining bytes, so trailing garbage is ignored.
            if ((scanner.getTag() & 0x10) != 16 || scanner.getHeaderLength() + scanner.getLength() > buf.length) {
                break;
            }
            // The element is copied out and the rest becomes the next input, so each loop step
            // consumes exactly one element.
            byte[] entry = new byte[scanner.getHeaderLength() + scanner.getLength()];
            byte[] rest = new byte[buf.length - entry.length];
            System.arraycopy(buf, 0, entry, 0, entry.length);
            System.arraycopy(buf, entry.length, rest, 0, rest.length);
            buf = rest;
            DerReader entryReader = new DerReader(entry);
            entryReader.enterSequence();
            String stringAlg = DnFormatter.keyAlgName(entryReader.readOid());
            boolean foundMatch = false;
            for (int i = 0; i < algorithms.size(); i++) {
                if (algorithms.get(i).equals(stringAlg)) {
                    foundMatch = true;
                    break;
                }
            }
            if (!foundMatch) {
                algorithms.add(stringAlg);
            }
        }
        String joined = "";
        for (int i = 0; i < algorithms.size(); i++) {
            if (i == 0) {
                joined = joined + algorithms.get(i);
            } else {
                joined = joined + "," + algorithms.get(i);
            }
        }
        return joined;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) {
        if (this.bufferedLength + length >= this.buffer.length) {
            // Sized to the exact total, so a single write larger than the buffer is also handled.
            byte[] temp = new byte[this.bufferedLength + length];
            System.arraycopy(this.buffer, 0, temp, 0, this.bufferedLength);
            System.arraycopy(buffer, offset, temp, this.bufferedLength, length);
            updateDigests(temp, 0, temp.length);
            if (this.logger != null && this.logger.getLevel() >= 3) {
                log(this.logger, 3, "VERIFY", "Encapsulated content : " + PlatformUtils.toHex(temp));
            }
            this.consumer.update(temp, 0, temp.length, false);
            this.bufferedLength = 0;
        } else {
            System.arraycopy(buffer, offset, this.buffer, this.bufferedLength, length);
            this.bufferedLength += length;
        }
    }

    /**
     * Scans the header text for Content-Type fields and fills the first non-empty micalg and
     * boundary parameters found; both stay "" when absent.
     */
    private void parseContentType(String lastLine, String[] algorithm, String[] boundary) throws ExceptionText {
        boundary[0] = "";
        algorithm[0] = "";
        Vector lines = new Vector();
        HeaderParser.parse(lines, lastLine);
        for (int i = 0; i < lines.size(); i++) {
            HeaderField line = (HeaderField) lines.elementAt(i);
            if (line.hasName("Content-Type")) {
                if (algorithm[0].length() <= 0 || boundary[0].length() <= 0) {
                    String value = line.getValue();
                    // Parameters are read only after a semicolon at position 1 or later; a value
                    // with none contributes nothing.
                    int semicolon = value.indexOf(59);
                    if (semicolon > 0) {
                        Vector lparam = HeaderParams.parseList(value.substring(semicolon + 1).trim());
                        if (algorithm[0].length() <= 0) {
                            algorithm[0] = HeaderParams.find(lparam, "micalg");
                        }
                        if (boundary[0].length() <= 0) {
                            boundary[0] = HeaderParams.find(lparam, "boundary");
                        }
                    }
                }
                // Searching stops as soon as both values are known; later Content-Type fields
                // cannot override them.
                if (algorithm[0].length() > 0 && boundary[0].length() > 0) {
                    return;
                }
            }
        }
    }

    /**
     * Compares lengths and then every byte; two nulls count as equal, one null as unequal.
     */
    public static boolean bytesEqual(byte[] src, byte[] dst) {
        if (src == null && dst == null) {
            return true;
        }
        if (src == null || dst == null) {
            return false;
        }
        if (src.length != dst.length) {
            return false;
        }
        for (int i = 0; i < src.length; i++) {
            if (src[i] != dst[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the digest OID to a Java algorithm name and hashes the bytes, turning a CryptoException
     * into an ExceptionText.
     */
    private static byte[] digestBytes(byte[] raw, String algo) throws ExceptionText {
        try {
            return DigestFactory.digest(AlgorithmNames.toJavaName(algo), raw);
        } catch (CryptoException ex) {
            throw new ExceptionText(ex);
        }
    }

    // Binary (DER) signatures are returned as they are, text is treated as Base64
    private static byte[] normalizeSignature(byte[] signature) throws ExceptionText {
        // Only the first 5000 bytes are examined; a byte below '+' other than space, CR, LF or
        // tab, or above 'z', marks the data as binary and it is returned as a copy. Otherwise the
        // whole array is Base64-decoded, so a text line like "MIIB..." followed by CR LF is
        // decoded, while a zero byte keeps the data binary.
        int maxLen = 5000;
        if (signature.length < 5000) {
            maxLen = signature.length;
        }
        for (int i = 0; i < maxLen; i++) {
            if (signature[i] < 43 && signature[i] != 32 && signature[i] != 13 && signature[i] != 10 && signature[i] != 9 || signature[i] > 122) {
                return PlatformUtils.copyOf(signature);
            }
        }
        return PlatformUtils.base64Decode(signature);
    }

    private void updateDigests(byte[] b) {
        updateDigests(b, 0, b.length);
    }

    /**
     * Feeds the same range to every non-null engine so all active digests cover identical bytes;
     * any failure is reported as code 220.
     */
    private void updateDigests(byte[] b, int offset, int length) {
        try {
            if (this.md5 != null) {
                this.md5.update(b, offset, length, b, 0);
            }
            if (this.sha1 != null) {
                this.sha1.update(b, offset, length, b, 0);
            }
            if (this.sha256 != null) {
                this.sha256.update(b, offset, length, b, 0);
            }
            if (this.sha384 != null) {
                this.sha384.update(b, offset, length, b, 0);
            }
            if (this.sha512 != null) {
                this.sha512.update(b, offset, length, b, 0);
            }
            if (this.sha224 != null) {
                this.sha224.update(b, offset, length, b, 0);
            }
        } catch (Exception e) {
            throw new ExceptionText(220, "Unable to calculate message digest.");
        }
    }

    /**
     * Finalizes one engine and returns its digest, or null for an engine never created; an engine
     * can be finalized only once, so this is called only from finish.
     */
    private byte[] finishDigest(DigestBase engine) {
        if (engine == null) {
            return null;
        }
        try {
            engine.doFinal(new byte[0], 0, 0);
        } catch (Exception e) {
            throw new ExceptionText(220, "Unable to calculate message digest.");
        }
        return DigestFactory.finish(engine);
    }

    // Converts bare line feeds to CRLF line endings
    private static byte[] canonicalize(byte[] value) {
        // Null and empty input come back unchanged.
        if (value != null && value.length > 0) {
            ScanBuffer canonical = new ScanBuffer();
            canonical.setData(value);
            canonical.replace(ByteConstants.CANON_PREFIX, ByteConstants.CANON_SUFFIX);
            // The second pass maps CR CR LF to the same suffix, so lines that already ended in CR
            // LF do not keep a doubled CR after the first pass.
            canonical.replace(new byte[]{13, 13, 10}, ByteConstants.CANON_SUFFIX);
            return canonical.toByteArray();
        }
        return value;
    }

    /**
     * Writes only when a log exists, is enabled and its level is at least logLevel; level 3
     * messages carry full hex dumps.
     */
    private static void log(TraceLog logText, int logLevel, String description, String message) {
        if (logText != null && logText.getLevel() >= logLevel && logText.isEnabled()) {
            logText.write(logLevel, message, description);
        }
    }
}
