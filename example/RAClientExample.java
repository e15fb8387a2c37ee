/*
 * Sends one request with transaction code 0001 and locale en_US through two RAClient objects, one
 * built from a host and port and one from a URL, and prints the transaction code, result code and
 * message of each response. Then it asks CSProcessorServiceLocator for a CSProcessor at an
 * explicit endpoint URL, applies for a certificate for one user and type, and prints the returned
 * code, certificate id and message.
 */
import cfca.ra.common.vo.request.TxRequestVO;
import cfca.ra.common.vo.response.TxResponseVO;
import cfca.ra.toolkit.RAClient;

import com.lorvatix.ra.cs.generated.CSProcessor;
import com.lorvatix.ra.cs.generated.CSProcessorServiceLocator;
import com.lorvatix.ra.cs.generated.CertApplyVO;
import com.lorvatix.ra.cs.generated.ReturnData;

import java.net.URL;

/**
 * The README's example: one transaction 0001 through each RAClient constructor, and one
 * certificate application through CSProcessorServiceLocator, against the running stand-ins.
 */
public class RAClientExample
{
	public static void main(String[] args) throws Exception
	{
		TxRequestVO request = new TxRequestVO();
		request.setTxCode("0001");
		request.setLocale("en_US");

		RAClient[] clients = { new RAClient("127.0.0.1", 9510, 3000, 10000),
				new RAClient("http://127.0.0.1:9511/", 3000, 10000) };
		for (RAClient client : clients)
		{
			// The same request object goes out through each client; any exception ends main, so a
			// failing first client stops the rest.
			TxResponseVO response = client.process(request);
			System.out.println("TxCode=" + response.getTxCode() + " ResultCode=" + response.getResultCode()
					+ " ResultMessage=" + response.getResultMessage());
		}

		CSProcessor processor = new CSProcessorServiceLocator()
				.getCSProcessor(new URL("http://127.0.0.1:9512/axis/services/CSProcessor"));
		CertApplyVO certApplyVO = new CertApplyVO();
		certApplyVO.setUserName("alice");
		certApplyVO.setCertType("RSA2048");
		ReturnData data = processor.certApply(certApplyVO);
		System.out.println("code=" + data.getCode() + " certId=" + data.getCertId() + " message=" + data.getMessage());
	}
}
